/*
 * Central singleton that loads a plugin list from an asset XML file, builds each listed SDK plugin
 * by reflection, initializes it, and keeps it in a map keyed by class name. Quit, release and
 * special calls are then fanned out to the objects in that map. Plugins report back through one
 * shared inner listener, which forwards init and quit events to the listener the game registered
 * by posting them through runOnMainThread. initSDK must run before the other calls, because it
 * creates the main-thread handler and the plugin map, checks the manifest version meta-data and
 * sets the flag that isInitSuccess reports. The channel symbol is resolved separately, from an
 * asset text file or else from the APK's ZIP comment, and cached in a static field.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.CallbackStatus.SDKStatus;
import com.lanveria.godsdk.callback.CallbackStatus.SpecialMethodStatus;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.GodSDKConfigParser.Plugin;
import com.lanveria.godsdk.core.utils.Debug;
import com.lanveria.godsdk.core.utils.ReflectUtils;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * SDK插件框架核心类
 * </p>
 * 
 */
public class GodSDK implements ISDKPlugin {

	/**
	 * Asset file parsed by initPluginInfo into the plugin list; it must exist in the app's assets
	 * or initialization fails through the exception path.
	 */
	public static String GODSDK_CONFIG_FILENAME = "GodSDKPlugins.xml";
	/**
	 * Asset text file read first by getChannelSymbol; its lines are concatenated and all spaces
	 * removed.
	 */
	public static String GODSDK_CHANNEL_SYMBOL_FILENAME = "GodSDKChannelSymbol.txt";
    private static final String TAG = "GodSDK";
    /**
     * 版本号
     */
    private static final String GODSDK_VERSION_NAME = "0.0.0.2beta";
    /**
     * 版本号
     */
    private static final int GODSDK_VERSION_CODE = 2;

	/**
	 * Cached channel symbol. Null means the asset file has not been tried yet, while an empty
	 * string means a lookup ran and produced nothing, so getChannelSymbol goes on to the EOCD
	 * lookup.
	 */
	private static String GODSDK_SYMBOL = null;

	/**
	 * Manifest meta-data keys whose values isVersionConfigRight compares with GODSDK_VERSION_NAME
	 * and GODSDK_VERSION_CODE.
	 */
	public static final String LANVERIA_GODSDK_VERSION_NAME = "LANVERIA_GODSDK_VERSION_NAME";
	public static final String LANVERIA_GODSDK_VERSION_CODE = "LANVERIA_GODSDK_VERSION_CODE";

    /**
     * Volatile so that the unsynchronized null check in getInstance sees an instance fully
     * published by syncInit.
     */
    private static volatile GodSDK instance = null;
	/**
	 * Lazy singleton with a double check: the cheap unsynchronized test skips locking once the
	 * instance exists, and syncInit tests again under the class lock so that only one GodSDK is
	 * ever constructed.
	 */
	public static GodSDK getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new GodSDK();
        }
    }

	/**
	 * 同步获得ChannelSymbol
     * @param context Context
	 * @return ChannelSymbol
	 */
	public static String getChannelSymbol(Context context) {
		// Two-stage lookup. If the asset file is missing or yields an empty string, the symbol is
		// left empty and the ZIP-comment fallback runs next.
		if (TextUtils.isEmpty(GODSDK_SYMBOL)) {
			syncInitChannelSymbol(context);
		}
		if (TextUtils.isEmpty(GODSDK_SYMBOL)) {
			syncInitChannelSymbolByEOCDField(context);
		}
		return GODSDK_SYMBOL;
	}

	/**
	 * Runs only while the symbol is still null. An IOException sets it to "" rather than leaving
	 * it null, so later calls do not reopen the asset.
	 */
	private static synchronized void syncInitChannelSymbol(Context context) {
        if (GODSDK_SYMBOL == null) {
            InputStreamReader inputReader = null;
            BufferedReader bufReader = null;
            try {
                inputReader = new InputStreamReader(context.getResources()
                        .getAssets().open(GODSDK_CHANNEL_SYMBOL_FILENAME));
                bufReader = new BufferedReader(inputReader);
                String line = "";
                String result = "";
                while ((line = bufReader.readLine()) != null)
                    result += line;
                bufReader.close();
                bufReader = null;
                inputReader.close();
                inputReader = null;
                // Strips every space, not just leading or trailing ones, so "ab c " becomes "abc".
                GODSDK_SYMBOL = result.replace(" ", "").trim();
            } catch (IOException e) {
                GODSDK_SYMBOL = "";
            } finally {
                if (bufReader != null) {
                    try {
                        bufReader.close();
                        bufReader = null;
                    } catch (IOException e) {
                        // eat
                    }
                }
                if (inputReader != null) {
                    try {
                        inputReader.close();
                        inputReader = null;
                    } catch (IOException e) {
                        // eat
                    }
                }
            }
        }
	}

	/**
	 * Locates the installed APK through the package's sourceDir and hands it to readComment; a
	 * package-lookup failure leaves the symbol unchanged.
	 */
	private static synchronized void syncInitChannelSymbolByEOCDField(
			Context context) {
		PackageManager manager = context.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			String dir = info.applicationInfo.sourceDir;
			File file = new File(dir);
			readComment(file);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scans the file backwards one byte at a time, starting from the last byte, looking for the
	 * ZIP end-of-central-directory record, whose trailing comment holds the channel entries.
	 */
	private static void readComment(File file) {
        RandomAccessFile zipFile = null;
		try {
			zipFile = new RandomAccessFile(file, "r");
			long fileSize = zipFile.length();
			long i = 1;
			while ((fileSize - i) >= 0) {
				zipFile.seek(fileSize - i);
				byte b = zipFile.readByte();
				// A byte of 6 is treated as the last byte of the four-byte record signature, so
				// the code seeks three bytes back and reads all four to confirm it.
				if (b == 6) {
					zipFile.seek(fileSize - i - 3);
					byte[] signature = new byte[4];
					zipFile.readFully(signature);
					if (signature[0] == 0x50 && signature[1] == 0x4b && signature[2] == 0x05) {
						// After the 4 signature bytes, the 18 fixed bytes end with the
						// little-endian comment length at indices 16 and 17. For example, 0x0C and
						// 0x00 give a length of 12.
						byte[] bytes = new byte[18];
						zipFile.readFully(bytes);
						int commentLength = (bytes[16] & 0xff)
								| ((bytes[17] & 0xff) << 8);
						System.out.println(commentLength + "");
						if (commentLength > 0) {
							byte[] comment = new byte[commentLength];
							zipFile.readFully(comment);
							String commentStr = new String(comment, "UTF-8");
							// The comment is split on commas or semicolons, and the text after '='
							// in the first entry becomes the symbol. For example, "ch=abc;x=1"
							// yields "abc". An entry with no '=' throws, and the catch below sets
							// the symbol to "".
							String[] entries = commentStr.split("[,;]");
							GODSDK_SYMBOL = entries[0].split("=")[1];
						}
						// Stops at the first matching record found from the end, whether or not it
						// carries a comment.
						break;
					}
				}
				i++;
			}
		} catch (Exception ex) {
			// getInstance is called here because this static method needs the singleton's Debug,
			// and it creates the singleton if none exists.
			getInstance().getDebugger().e("readComment Exception ", ex);
			GODSDK_SYMBOL = "";
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    // eat
                }
            }
        }
	}

	/**
     * 将任务加入到UI上下文，每次添加一个去执行。
     * @param pRun 任务
     */
    public static void runOnMainThread(Runnable pRun) {
        // The handler exists only after initSDK has called initMainThreadHandler. Before that, the
        // runnable runs only if sUIContext is an Activity; otherwise it is not run at all.
        if (sMainThreadHandler != null) {
            sMainThreadHandler.post(pRun);
        } else {
            if (sUIContext != null && sUIContext instanceof Activity) {
                ((Activity) sUIContext).runOnUiThread(pRun);
		}
	}
	}

    /**
     * UI线程上下文句柄
     */
    private static Handler sMainThreadHandler;
    /**
     * UI线程操作上下文
     */
    private static Context sUIContext;

	/**
	 * Exposed through getDebugMode; Debug receives this object in its constructor and can query
	 * it.
	 */
	private boolean mDebugMode = false;
	/**
	 * Debug包装器
	 */
	private static Debug mDebug;
	/**
	 * Source of request codes for getActivityRequestCode; it is set on every initSDK call that
	 * gets past the early return.
	 */
	private IGodSDKIterator<Integer> mActivityRequestCodeIterator;
	/**
	 * 对上上报InitListener
	 */
    private SDKListener mOutsideSdkListener = null;
	/**
	 * 向下传递InitListener
	 */
    private SDKListener mInsideListener = new SDKListener() {

		// Called once by each plugin whose init succeeds, so with several plugins the game's
		// listener may receive several onInitSuccess calls.
		@Override
		public void onInitSuccess(final CallbackStatus status) {
			mDebug.i("真实第三方SDK 初始化成功");

            if (mOutsideSdkListener != null) {
                // 目前GodSDK没有需要在onInitSuccess后进行额外处理的SDK，
                // 所以在onInitSuccess的时候就回调上层Listener。
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the posted task because setSDKListener may clear or
                        // replace the listener before the main thread runs it.
                        if (mOutsideSdkListener != null) {
                            mOutsideSdkListener.onInitSuccess(status);
                        }
                    }
                });
            }
		}

		@Override
		public void onInitFailed(final CallbackStatus status) {
			mDebug.i("真实第三方SDK 初始化失败");
            if (mOutsideSdkListener != null) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOutsideSdkListener != null) {
                            mOutsideSdkListener.onInitFailed(status);
                        }
                    }
                });
			}
		}

		@Override
		public void onQuitSuccess(final CallbackStatus status) {
			// 需要把所有的第三方SDK的退出回调好了才能回调到上层的SDKListener的退出方法：onQuitSuccess
			mDebug.i("真实第三方SDK 退出成功");
			// Counts quit confirmations since quit reset the counter. Only the confirmation that
			// brings the count up to the number of quit-requiring plugins is forwarded. For
			// example, with 2 plugins the first call makes 1 and is not forwarded, and the second
			// makes 2 and is.
			mAlreadyQuitSDKNum++;
			if (mQuitRequiredClassName.size() == mAlreadyQuitSDKNum) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOutsideSdkListener != null) {
                            mOutsideSdkListener.onQuitSuccess(status);
                        }
                    }
                });
			}
		}

		@Override
		public void onQuitCancel(final CallbackStatus status) {
			mDebug.i("真实第三方SDK 退出取消");

            // Unlike onQuitSuccess, a cancel from any single plugin is forwarded at once without
            // waiting for the others.
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (mOutsideSdkListener != null) {
                        mOutsideSdkListener.onQuitCancel(status);
                    }
                }
            });
		}
	};

	/**
	 * Assigned as soon as the config is parsed, so it stays populated even when a later plugin's
	 * initSDK fails.
	 */
	private List<Plugin> mPluginList = null;
	private boolean mIsInitSuccess = false;
	/**
	 * Guards mIsInitSuccess separately from the object monitor used by the synchronized methods.
	 */
	private Object mInitLock = new Object();

	/**
	 * Keyed by the class name from the config. It is created lazily and kept across initSDK calls,
	 * so a retry replaces entries instead of starting from an empty map.
	 */
	private Map<String, SDKPluginProtocol> mSDKObjectMap;

	private GodSDK() {
		mDebug = new Debug(this);
	}

	/**
     * <p>
     * 游戏在使用SDK插件框架之前调用的初始化方法
     * </p>
     * <p>
     * 初始化SDK插件框架
     * </p>
     * <p>
     * 只有初始化SDK插件框架成功了，才能继续使用SDK
     * </p>
     *
     * @param activity
     *            ：初始化上下文
     * @param iterator
     *            activity请求代码获取迭代器
     * @param notInitSDKs
     *            不想初始化的SDK
     * @return 初始化SDK插件框架是否成功，成功返回true，反之false。
     */
	@Override
    public boolean initSDK(Activity activity,
            IGodSDKIterator<Integer> iterator, String... notInitSDKs) {
		// Only a previous fully successful run short-circuits. A failed run leaves the flag false,
		// so calling again retries every plugin.
		if (isInitSuccess()) {
			mDebug.i("GodSDK.initSDK已经调用过");
			return true;
		}
		// The iterator is stored, and the IAP and account lookups run, even when plugin init
		// failed; the return value is the only sign of failure.
		boolean result = initPluginInfo(activity, notInitSDKs);
		setActivityRequestCodeIterator(iterator);
		// 初始化所有支持的PMODE数据
		GodSDKIAP.getInstance().getSupportingPmodes();
		// ready to get the supported login PMODE.
		GodSDKAccount.getInstance().getSupportLoginTags();
		return result;
	}

	private void setActivityRequestCodeIterator(
            IGodSDKIterator<Integer> iterator) {
		mActivityRequestCodeIterator = iterator;
	}

	/**
	 * Synchronized so that concurrent callers never take the same value from the iterator. It
	 * throws when no iterator was set or the iterator is exhausted.
	 */
	synchronized int getActivityRequestCode() throws Exception {
		if (mActivityRequestCodeIterator != null) {
			if (mActivityRequestCodeIterator.hasNext()) {
				return mActivityRequestCodeIterator.next();
			}
			throw new Exception("没有足够的Activity Request Code可供使用!");
		}
		throw new Exception("没有设置可以获取Activity Request Code 的Iterator!");
	}

	private void setIsInitSuccess(boolean result) {

		synchronized (mInitLock) {
			mIsInitSuccess = result;
		}
	}

	/**
	 * 获得initSDK()方法返回值
	 * 
	 * @return initSDK()方法返回值
	 */
	public boolean isInitSuccess() {
		synchronized (mInitLock) {
			return mIsInitSuccess;
		}
	}

	public Debug getDebugger() {
		return mDebug;
	}

	List<Plugin> getPluginList() {
		return mPluginList;
	}

	/**
	 * Treats each plugin's type string as an integer bit mask and keeps the plugins that have
	 * every bit of the searched type set. For example, plugin type "3" matches a searched type of
	 * 1 (3 & 1 = 1) but not 4 (3 & 4 = 0).
	 */
	List<Plugin> getPluginListByType(PluginType pluginType) throws Exception {
		// Returns null when nothing is loaded, but an empty list when plugins exist and none
		// match.
		if (mPluginList == null || mPluginList.size() == 0) {
			return null;
		}
		List<Plugin> resultList = new ArrayList<Plugin>();
		for (Plugin plugin : mPluginList) {
			try {
				int pluginTypes = Integer.valueOf(plugin.getPluginType());
				int searchedType = pluginType.getType();
				int result = pluginTypes & searchedType;
				if (result == searchedType) {
					resultList.add(plugin);
				}
			} catch (NumberFormatException e) {
				// A non-numeric type string only skips that plugin; the search continues with the
				// rest.
				mDebug.e("Plugin Type NumberFormatException plugin.getPluginType() = " + plugin.getPluginType(), e);
				// 期望不应该发生
			}
		}
		return resultList;
	}

	List<Plugin> getPluginListByType(IPlugin pluginTypeObject) throws Exception {
		return getPluginListByType(pluginTypeObject.getPluginType());
	}

	/**
	 * Returns null both before initSDK creates the map and for class names that were never
	 * initialized or were excluded.
	 */
	SDKPluginProtocol getPluginObjectByClassName(String className) {
		if (mSDKObjectMap == null) {
			return null;
		}

		return mSDKObjectMap.get(className);
	}

	/**
	 * 设置SDK事件监听器
	 */
	 @Override
     public void setSDKListener(SDKListener sdkListener) {
        mOutsideSdkListener = sdkListener;
	}
	/**
	 * 获得上层注册的SDK事件监听器
	 */
    SDKListener getSDKListener() {
        return mOutsideSdkListener;
	}

	/**
	 * Order matters here. The handler and map must exist before the version check posts callbacks
	 * or plugins are registered, and each plugin is put in the map before its initSDK runs.
	 */
	private boolean initPluginInfo(final Activity activity,
				       String... notInitSDKs) {
		try {
			initMainThreadHandler();
			initSDKObjectMap();
			// A version mismatch fails the whole initialization before any plugin is constructed,
			// and reports GODSDK_VERSION_NOT_RIGHT instead of the generic EXCEPTION sub-status.
			if (!isVersionConfigRight(activity)) {
				if (mOutsideSdkListener != null) {
					runOnMainThread(new Runnable() {
						@Override
						public void run() {
							CallbackStatus initFailed = CallbackStatus.obtain();
							initFailed.setMainStatus(SDKStatus.INIT_FAILED);
							initFailed.setSubStatus(SDKStatus.GODSDK_VERSION_NOT_RIGHT);
							initFailed.setMsg("GodSDK版本号配置不正确");
							if (mOutsideSdkListener != null) {
								mOutsideSdkListener.onInitFailed(initFailed);
							}
						}
					});
				}
				setIsInitSuccess(false);
				return false;
			}
			InputStream inputStream = activity.getAssets().open(
					GODSDK_CONFIG_FILENAME);
			List<Plugin> list = GodSDKConfigParser.parse(inputStream, "UTF-8");
			mPluginList = list;
			List<String> notInitSDKArrayList = null;
			// An empty or null exclusion array leaves the list null, which means every configured
			// plugin is initialized.
			if (notInitSDKs != null && notInitSDKs.length > 0) {
				notInitSDKArrayList = Arrays.asList(notInitSDKs);
			}
			for (Plugin plugin : mPluginList) {
				String className = plugin.getClassName();
				if (notInitSDKArrayList != null
						&& notInitSDKArrayList.contains(className)) {
					mDebug.i("class class == " + plugin.getClassName()
							+ "does not init");
					// 需要判断一下，如果有的SDK不想初始化，那么就不再初始化
					continue;
				}
				// The plugin class needs a constructor that ReflectUtils can call with null
				// argument types and values, and it must implement SDKPluginProtocol or the cast
				// throws.
				Class<?> sdkClass = ReflectUtils.getClass(className);
				SDKPluginProtocol sdkObj = (SDKPluginProtocol) ReflectUtils
						.constructObject(sdkClass, null, null);
				// The object is registered and its lifecycle listener added before initSDK runs. A
				// plugin whose initSDK fails therefore stays in the map until a later initSDK
				// replaces it, and the replaced object's listener is removed.
				SDKPluginProtocol oldSdkObj = mSDKObjectMap.put(className, sdkObj);
				if (oldSdkObj != null) {
					ActivityAgent.removeListener(oldSdkObj.getActivityLifeCycleListener());
				}
				ActivityAgent.addListener(sdkObj.getActivityLifeCycleListener());

				Map<String, String> params = plugin.getParams();
				// Every plugin receives the same inner listener, so all their callbacks are
				// aggregated in mInsideListener.
				boolean result = (Boolean) ReflectUtils.invokeMethod(sdkClass,
						"initSDK", new Class[] { Activity.class, Map.class,
								SDKListener.class }, sdkObj, new Object[] {
						activity, params, mInsideListener });
				mDebug.i("class class == " + plugin.getClassName()
						+ ", initSDK result == " + result);
				// A false result aborts the loop. Plugins after this one in the config are not
				// constructed, and the failure is reported as an exception.
				if (!result) {
					throw new Exception(plugin.getClassName() + "初始化异常");
				}
			}
			setIsInitSuccess(true);
		} catch (final Exception e) {
			// Clearing the flag lets a later initSDK call try again.
			setIsInitSuccess(false);
			mDebug.e("真实第三方SDK初始化异常", e);
      			if (mOutsideSdkListener != null) {
      				runOnMainThread(new Runnable() {
      					@Override
      					public void run() {
      						CallbackStatus initFailed = CallbackStatus.obtain();
      						initFailed.setMainStatus(SDKStatus.INIT_FAILED);
	      					initFailed.setSubStatus(SDKStatus.EXCEPTION);
      						initFailed.setMsg("GodSDK初始化异常");
      						if (mOutsideSdkListener != null) {
      							mOutsideSdkListener.onInitFailed(initFailed);
      						}
      					}
      				});
      			}
      			return false;
		}
		return true;
	}

	/**
	 * Both meta-data values must match the constants exactly. A missing code reads as 0 from the
	 * Bundle and a missing name as null, so either case returns false, as does an absent meta-data
	 * block.
	 */
	private boolean isVersionConfigRight(Context context) {
		String versionName = getVersionName();
		int versionCode = getVersionCode();
		try {
			ApplicationInfo applicationInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle metaData = applicationInfo.metaData;
			if (metaData == null) {// 如果没有配置 MetaData 则返回false
				return false;
			} else {
				String manifestVersionName = metaData
						.getString(LANVERIA_GODSDK_VERSION_NAME);
				int manifestVersionCode = metaData
						.getInt(LANVERIA_GODSDK_VERSION_CODE);
				mDebug.i("GodSDK VersionCode == " + versionCode + ", GodSDK "
						+ "Manifest VersionCode == " + manifestVersionCode);
				mDebug.i("GodSDK VersionName == " + versionName + ", GodSDK "
						+ "Manifest VersionName == " + manifestVersionName);
				if (!versionName.equals(manifestVersionName)
						|| versionCode != manifestVersionCode) {
					return false;
				}
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			mDebug.e("isVersionConfigRight Exception ", e);
			return false;
		}

	}

	/**
	 * Binds to the main Looper, so posted tasks run on the UI thread no matter which thread calls
	 * runOnMainThread.
	 */
	private synchronized void initMainThreadHandler() {

		if (sMainThreadHandler == null) {
			sMainThreadHandler = new Handler(Looper.getMainLooper());
		}
	}

	private void initSDKObjectMap() {
		if (mSDKObjectMap == null) {
			mSDKObjectMap = new HashMap<String, SDKPluginProtocol>();
		}
	}

	@Override
	public void setDebugMode(boolean isDebugMode) {
		mDebugMode = isDebugMode;
	}

	@Override
	public boolean getDebugMode() {
		return mDebugMode;
	}

    @Override
    public String getDebugTag() {
        return TAG;
    }

	@Override
	public String getVersionName() {
		return GODSDK_VERSION_NAME;
	}

	@Override
	public int getVersionCode() {
		return GODSDK_VERSION_CODE;
	}

	@Override
	public PluginType getPluginType() {
		return PluginType.SDK;
	}


	/**
	 * Cache for isQuitRequired. Once it is set, the plugins are not asked again, and quit relies
	 * on mQuitRequiredClassName as filled at that time.
	 */
	private boolean mIsQuitRequiredChecked = false;

	private List<String> mQuitRequiredClassName = new ArrayList<String>();
	/**
	 * Reset to zero by quit and raised by each onQuitSuccess from a plugin.
	 */
	private int mAlreadyQuitSDKNum = 0;

	@Override
	public synchronized boolean isQuitRequired() {
		// The cached answer is true exactly when at least one plugin asked to handle quit.
		if (mIsQuitRequiredChecked) {
			if (mQuitRequiredClassName == null
					|| mQuitRequiredClassName.size() <= 0) {
				return false;
			} else {
				return true;
			}
		} else {
			boolean isQuitRequired = false;
			if (mQuitRequiredClassName != null) {
				mQuitRequiredClassName.clear();
			} else {
				mQuitRequiredClassName = new ArrayList<String>();
			}
			try {
				// Throws NullPointerException if initSDK never created the map. The catch then
				// returns false without setting the cache flag, so a later call scans again.
				Set<String> classNameSet = mSDKObjectMap.keySet();
				for (String className : classNameSet) {
					SDKPluginProtocol sdkObj = mSDKObjectMap.get(className);
					boolean flag = (Boolean) ReflectUtils.invokeMethod(
							SDKPluginProtocol.class, "isQuitRequired", null,
							sdkObj, null);
					if (flag) {
						mQuitRequiredClassName.add(className);
						isQuitRequired = true;
					}
				}
				// The flag is set only after every plugin answered, so a partial scan that ended
				// in an exception is never cached.
				mIsQuitRequiredChecked = true;
				return isQuitRequired;
			} catch (Exception e) {
				mDebug.e("isQuitRequired Exception", e);
			}
			return isQuitRequired;
		}
	}

    @Override
    public void quit(Activity activity) {// 逐个调用需要退出的SDK的quit，退出回调在mInsideListener中聚合
		if (isQuitRequired()) {
			// Reset before dispatching so that onQuitSuccess counts only confirmations from this
			// round.
			mAlreadyQuitSDKNum = 0;
			for (String className : mQuitRequiredClassName) {
				try {
				SDKPluginProtocol sdkObj = mSDKObjectMap.get(className);
				    ReflectUtils.invokeMethod(SDKPluginProtocol.class,
						"quit", new Class[] { Activity.class,
								SDKListener.class }, sdkObj, new Object[] {
								activity, mInsideListener });
				} catch (Exception e) {
					mDebug.e(className + " quit Exception", e);
				}
			}
		}
	}

	@Override
	public void release(Activity activity) {
		// Calls release on every constructed plugin, including those that did not require quit.
		if (mSDKObjectMap != null && mSDKObjectMap.size() > 0) {
			Set<String> classNameSet = mSDKObjectMap.keySet();
			for (String className : classNameSet) {
				try {
					SDKPluginProtocol sdkObj = mSDKObjectMap.get(className);
					ReflectUtils.invokeMethod(SDKPluginProtocol.class,
							"release", new Class[] { Activity.class }, sdkObj,
							new Object[] { activity });
				} catch (Exception e) {
					// 忽略异常，继续执行其它SDK的释放函数
				}
			}
		}
	}

    /**
     * 调用SDK非对外接口。<br>
     * 通过此方法给SDK发送指令，调用SDK的专用接口。<br> 在使用这种方法的时候，请确保您十分清楚自己在做什么。
     *
     * @param sdkId
     *            调用此接口不对外的接口的SDK，传入参数是SDK的ID
     * @param funcId
     *            SDK接口ID
     * @param param
     *            执行SDK接口的必要参数
     * @param listener
     *            因特殊调用作用有限，因此返回结果用Object作为返回值。<br> @see
     *            {@link CallbackStatus}
     * @return 返回值如果为Object必须对返回值进行相应的类型转换。
     */
	public Object callSpecialMethod(String sdkId, String funcId, final Map param,
			final SpecialMethodListener listener) {
		try {
			// sdkId is the map key, which is the plugin's class name, and ReflectUtils also uses
			// it as the class holding funcId. The target method must take exactly (Map,
			// SpecialMethodListener).
			if (mSDKObjectMap == null || !mSDKObjectMap.containsKey(sdkId)) {
				return null;
			}
			Object obj = mSDKObjectMap.get(sdkId);
			Object result = ReflectUtils.invokeMethod(sdkId, funcId,
					new Class[] { Map.class, SpecialMethodListener.class },
					obj, new Object[] { param, listener });
			return result;
        } catch (final Exception e) {
			mDebug.e("callSpecialMethod " + funcId + "Exception", e);
			if (listener != null) {
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						CallbackStatus status = CallbackStatus.obtain();
						status.setMainStatus(SpecialMethodStatus.CALL_FAILED);
                        status.setSubStatus(SpecialMethodStatus.EXCEPTION);
						status.setMsg("callSpecialMethod发生异常");
						listener.onCallFailed(status, null);
					}
				});
			}
			return null;
		}
	}

	/**
	 * activity请求代码获取迭代器
	 * 
	 */
	public interface IGodSDKIterator<T> {

		/**
		 * getActivityRequestCode checks this before each next call and throws once it returns
		 * false.
		 */
		public boolean hasNext();

		public T next();

	}

}
