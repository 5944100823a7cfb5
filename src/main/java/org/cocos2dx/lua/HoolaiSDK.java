/*
 * Connects the Lua game layer to the SelriFen SDK through static methods. Init configures the SDK
 * with a callback that turns login, logout and payment events into calls to the native setCC*
 * functions. The Lua-facing SDK* methods post SDK actions, such as showing the login or payment
 * view, to mHandler. Nearly every path goes through mHandler, so Init must run first with a usable
 * handler. Shared static state holds the init flags and the last payment callback string, which
 * the SDK reads back through getPaymentState. The last group of methods reads build strings,
 * Bluetooth, the light sensor and /proc/cpuinfo to flag emulator-like devices.
 */
package org.cocos2dx.lua;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.selrifen.v5.SelriFen;
import com.selrifen.v5.GMOSDKCallback;
import com.selrifen.v5.model.GMOPaymentResult;
import com.selrifen.v5.model.GMOUserLoginResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Static bridge between the Cocos2dx Lua side and SelriFen. SDK events are forwarded to the
 * native setCC* methods through mHandler.
 */
public class HoolaiSDK {
    
    /**
     * Set by Init and used as the activity for permission checks, rationale queries and permission
     * requests.
     */
    protected static Cocos2dxActivity mCocos2dxActivity;
	protected static Context gContext;
	/**
	 * Every bridge method posts to this handler, so while it is null (before Init) those posts
	 * throw NullPointerException.
	 */
	protected static Handler mHandler;
	/**
	 * Only Init sets this flag and its two companions below, to true, 1 and "s"; until then the
	 * getters return false, 0 and "".
	 */
	protected static boolean IS_HoolaiSDK_OK = false;
	private static int hoolaiSDKStatus = 0;
	private static String hoolaiSDKInitInfo = "";
	/**
	 * Returned unchanged by getProductInfo; syncProductInfo does not write it.
	 */
	private static String hoolaiProductInfo = "";
	/**
	 * Holds the callBackInfo of the latest SDKPay or SDKPayAndroid call, which is "" until one has
	 * run on the handler, and is handed back to the SDK by getPaymentState.
	 */
	private static String sdkPayToken="";
	/**
	 * Used as the request code for every permission batch, whatever permissions it holds.
	 */
	protected static final int MY_PERMISSIONS_REQUEST_CALL_CAMERA = 2;

	/**
	 * A null activity returns at once, leaving every field unset and IS_HoolaiSDK_OK false.
	 */
	public static void Init(Cocos2dxActivity activity, Handler handler) {
		if (activity == null) {
			return;
		} else {
		    mCocos2dxActivity = activity;
			gContext = activity;
			mHandler = handler;
			SelriFen.getInstance().configure(activity, new GMOSDKCallback() {
				@Override
				public void onUserLoginSuccess(GMOUserLoginResult result) {
					// Login success is posted to the handler, and each setter posts again, so the
					// native calls run one handler turn later still.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Any exception while reading the result is swallowed, and then
							// neither login setter is called.
							try {
								String name = result.getUserName();
								String token = result.getAccessToken();
								String uuid = result.getUserId();
								String type = result.getLoginType();
								// Sends status 1 with code -1: the user id goes in as extension,
								// the name and login type as the channel pair, and both bind flags
								// are false.
								setHoolaiSDKLoginStatus(1, -1, token, uuid,name,type,false,false);
								// Sends the whole result object, serialized to a JSON string by
								// fastjson.
								setHoolaiSDKLoginCallback(1, -1, JSON.toJSONString(result),false,false);
							} catch (Exception e) {
							}
						}
					});
				}
				@Override
				public void onPaymentSuccess(GMOPaymentResult result, String productId) {
					// Reports status 1 with the SDK's productId as params; this runs on the SDK's
					// thread, and only the native call is posted.
					setHoolaiSdkPayStatic(1, productId);
				}
				@Override
				public void onCloseLoginView() {
				}
				@Override
				public void onClosePaymentView() {
					// Closing the payment view reports status 2 with this literal as params.
					setHoolaiSdkPayStatic(2, "onClosePaymentView");
				}
		        @Override
		        public void onRatingSuccess() {

		        }
		        @Override
		        public void onUserLogout(String userId) {
		        	mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Logout reports status 3 and code 0, with "0" as extension and empty
							// token, name and channel.
							setHoolaiSDKLoginStatus(3, 0, "", "0", "", "", false,false);
							setHoolaiSDKLoginCallback(3, 0, "",false,false);

						}
		        	});
		        }
		        @Override
		        public String getPaymentState(String storeProductIdentifier) {
		            // Returns the last stored callBackInfo, which is "" if no pay call has run
		            // yet.
		            return sdkPayToken;
		        }
				@Override
				public void onShareFacebookFail(GMOUserLoginResult gmoUserLoginResult) {
					
				}
				@Override
				public void onShareFacebookSuccess(GMOUserLoginResult gmoUserLoginResult) {
					
				}
				@Override
                public void onGetPhonenumber(String s) {

                }

                @Override
                public void onUpdatePhonenumber(String s) {

                }
                
			});
			// With the automatic dialog off, the login view appears only through SDKLogin; the
			// session is kept and the SDK button shown.
			SelriFen.getInstance().setAutoShowLoginDialog(false);
			SelriFen.getInstance().setKeepLoginSession(true);
			SelriFen.getInstance().setSDKButtonVisibility(true);
			IS_HoolaiSDK_OK = true;
			hoolaiSDKStatus = 1;
			hoolaiSDKInitInfo = "s";
			// Init is reported as success with payConf true.
			setHoolaiSDKInitStatus(1,"s",true);
		}
	}

	/**
	 * Posts the native call so it runs on the handler's thread instead of the caller's.
	 */
	public static void setHoolaiSDKInitStatus(final int returncode, final String params,final boolean payConf) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				setCCHoolaiSDKInitStatus(returncode, params,payConf);
			}
		});

	}

	public static void setHoolaiSdkPayStatic(final int statusCode, final String params) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				setCCHoolaiSDKPayStatus(statusCode, params);
			}
		});
	}

	/**
	 * The fields are set before statusCode, which is sent last; token, name and channelUid map to
	 * separate native calls.
	 */
	public static void setHoolaiSDKLoginStatus(final int statusCode, final int code,
        final String token, final String extension,
        final String name, final String channelUid,
        final boolean isBindPhone, final boolean isBindEmail
    ) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				setCCHoolaiSDKLoginStatus(code, extension);
				setCCHoolaiSDKLoginStatusAccessToken(token);
				setCCHoolaiSDKLoginStatusChannel(name, channelUid);
				setCCHoolaiSDKLoginStatusBind(isBindPhone, isBindEmail);
				setCCHoolaiSDKLoginStatusVar(statusCode);
			}
		});

	}


    /**
     * Sends the raw JSON result, then the bind flags, and statusCode last, as
     * setHoolaiSDKLoginStatus does.
     */
    public static void setHoolaiSDKLoginCallback(final int statusCode, final int code,
    final String jsonResult,final boolean isBindPhone, final boolean isBindEmail
    ) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				setCCHoolaiSDKLoginUserLoginResponse(jsonResult);
				setCCHoolaiSDKLoginStatusBind(isBindPhone, isBindEmail);
				setCCHoolaiSDKLoginStatusVar(statusCode);
			}
		});

	}

	public static void setHoolaiSDKExitStatus(final int returncode, final String params) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				setCCHoolaiSDKExitStatus(returncode, params);
			}
		});
	}


	public static void setHoolaiSdkKeyBackStatic(final int isExit) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				setCCHoolaiSDKKeyBackStatus(isExit);
			}
		});
	}

    //////////////////////////
    ////    sdk 回调调用接口 ////
    ////////////////////////
	
    public static native void setCCHoolaiSDKInitStatus(int code, String params,boolean payConf);

    /**
     * The native functions below are the receiving end of every setter above and are always called
     * from mHandler runnables.
     */
    public static native void setCCHoolaiSDKLoginStatus(int code, String extension);

    public static native void setCCHoolaiSDKLoginStatusAccessToken(String token);

    public static native void setCCHoolaiSDKLoginStatusChannel(String name, String channelUid);

    public static native void setCCHoolaiSDKLoginStatusVar(int status);
    
    public static native void setCCHoolaiSDKLoginUserLoginResponse(String result); 


    public static native void setCCHoolaiSDKPayStatus(int status, String params);

    public static native void setCCHoolaiSDKExitStatus(int code, String params);

    public static native void setCCHoolaiSDKKeyBackStatus(int isExit);

	public static native void setCCHoolaiSDKLoginStatusBind(boolean isBindPhone, boolean isBindEmail);

	/**
	 * Receives "{}" from SDKsetPermission when nothing is missing, and one JSON array per result
	 * from onRequestPermissionsResult.
	 */
	public static native void setCCHoolaiSDKPermissions(String per);

    public static native void setCCHoolaiSDKSpecialInvokeVar(String params);
    ////////////////////////
    ////    sdk相关       ////
    ////////////////////////

	
	public static void specialInvoke(int type) {
        // Returns without acting, whatever type is.
        return;
	}

	public static boolean SDKInitStatus() {
		return IS_HoolaiSDK_OK;
	}

	public static int SDKStatus() {
		return hoolaiSDKStatus;
	}

	public static String SDKGetInitInfo() {
		return hoolaiSDKInitInfo;
	}

	/**
	 * Returns true whether or not the SDK is ready, and isChangeAccount is not used; the outcome
	 * arrives later through onUserLoginSuccess.
	 */
	public static boolean SDKLogin(final boolean isChangeAccount) {
		if (!IS_HoolaiSDK_OK) {
			return true;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				SelriFen.getInstance().showLoginView();
			}
		});
		return true;
	}

	/**
	 * Has no init check; the logout result comes back through onUserLogout.
	 */
	public static boolean SDKLoginOut() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				SelriFen.getInstance().logout();
			}
		});
		return true;
	}

	/**
	 * Posts a runnable that posts once more, so the exit status (1, "") reaches native two handler
	 * turns later.
	 */
	public static boolean SDKExit() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				setHoolaiSDKExitStatus(1,"");
			}
		});
		return true;
	}

	/**
	 * Only productName reaches the SDK, as the package ID; price is not passed on.
	 */
	public static boolean SDKPay(final String productName, final int price, final String callBackInfo) {
		mHandler.post(new Runnable() {
            @Override
            public void run() {

                SelriFen.getInstance().showPaymentViewWithPackageID(productName);
                sdkPayToken = callBackInfo;
            }
        });
		return true;
	}
    /**
     * Passes orderId as the package ID, and productName, goodsType, useParam and skipList are not
     * used.
     */
    public static boolean SDKPayAndroid(final String productName, final int goodsType, final String callBackInfo, final String orderId, final String useParam, final boolean skipList) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                SelriFen.getInstance().showPaymentViewWithPackageID(orderId);
                sdkPayToken = callBackInfo;
            }
        });
        return true;
    }

	public static String getProductInfo() {
		return hoolaiProductInfo;
	}


	/**
	 * Posts an empty runnable and returns true; info is neither stored nor sent.
	 */
	public static boolean syncProductInfo(String info) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
			    
			}
		});

		return true;
	}


    /**
     * Posts an empty runnable and returns true without sending eventName or eventData.
     */
    public static boolean SDKSendBIData(String eventName, String eventData) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
			}
		});

		return true;
	}
	
	
	/**
	 * Makes one native call per result. A granted entry sends "[]". A denied one sends an array
	 * holding the string form of [permission, rationale], where rationale is false if the user
	 * chose not to be asked again. For example, grants {GRANTED, DENIED} give "[]" and then a
	 * one-item array.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    for(int i=0; i<grantResults.length; i++) {
            JSONArray tmpArray = new JSONArray();
            if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                JSONArray item = new JSONArray();
                boolean shouldRequest = ActivityCompat.shouldShowRequestPermissionRationale(mCocos2dxActivity, permissions[i]);
                item.put(permissions[i]);
                item.put(shouldRequest);
                tmpArray.put(item.toString());
            }
            setCCHoolaiSDKPermissions(tmpArray.toString());
	    }
	}
	
	/**
	 * Expects a JSON array of permission names and keeps only the names not yet granted. With none
	 * left it sends "{}". Otherwise it requests them, and the answer returns through
	 * onRequestPermissionsResult. Malformed JSON is only printed, and nothing reaches native.
	 */
	public static boolean SDKsetPermission(final String permissionArray) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray array = new JSONArray(permissionArray);
                    List<String> permissionList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        int permissionState = ContextCompat.checkSelfPermission(mCocos2dxActivity, array.getString(i));
                        if (permissionState != PackageManager.PERMISSION_GRANTED) {
                            permissionList.add(array.getString(i));
                        }
                    }
                    if(permissionList.isEmpty()) {
                        setCCHoolaiSDKPermissions("{}");
                    }else{
                        String [] permissions = permissionList.toArray(new String[permissionList.size()]);
                        ActivityCompat.requestPermissions(mCocos2dxActivity, permissions, MY_PERMISSIONS_REQUEST_CALL_CAMERA);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return true;
    }
	
    /**
     * Always false, so account management is reported as unavailable.
     */
    public static boolean hasAccountManage(){
    	return false;
    }
    
    public static boolean SDKsetUserExtData(final String extDataType, final String extData1, 
            final String extData2, final String extData3, final String extData4, 
            final String extData5, final String extData6, final String extData7, 
            final String extData8, final String extData9, final String extData10, 
            final String extData11, final String extData12) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Type "1" sets the role from extData4, extData3, extData7 and extData6, in that
                // order. Type "2" parses extData5 as the level, and a non-numeric value throws
                // NumberFormatException on the handler thread. Any other type does nothing.
                if(extDataType.equals("1")) {
                    SelriFen.getInstance().setRoleWithRoleName(extData4, extData3, extData7, extData6);
                }else if(extDataType.equals("2")){
					int level = Integer.parseInt(extData5);
                    SelriFen.getInstance().trackLevel(level);
                }
            }
        });
    	return true;
    }
    
    public static boolean sdkApplocationInit() {
    	mHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
        return true;
    }
    
    
	/**
	 * The back key is always reported with 1, and the exit status follows only after a successful
	 * Init.
	 */
	public static void KeyBack() {
		setHoolaiSdkKeyBackStatic(1);
		if (IS_HoolaiSDK_OK) {
			SDKExit();
		}
	}

    ////////////////////////
    ////    底层相关       ////
    ////////////////////////

	public static String getAndroidManifestMeta(String content) {
		// Returns "" whatever content is asked for.
		return "";
	}
	public static boolean isFeatures() {
        Log.v("RealPhone", "isFeatures");
        // True if any build string has a common emulator marker, e.g. a FINGERPRINT starting
        // "generic" or model "Android SDK built for x86"; a test-keys fingerprint also matches
        // some custom ROMs on real devices.
        return Build.FINGERPRINT.startsWith("generic") ||
                Build.FINGERPRINT.toLowerCase().contains("vbox") ||
                Build.FINGERPRINT.toLowerCase().contains("test-keys") ||
                Build.MODEL.contains("google_sdk") ||
                Build.MODEL.contains("Emulator") ||
                Build.MODEL.contains("Android SDK built for x86") ||
                Build.MANUFACTURER.contains("Genymotion") ||
                (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
                "google_sdk".equals(Build.PRODUCT);
    }


    /**
     * Returns the text "null" when there is no adapter and "" when the name is empty, so callers
     * can tell the two cases apart.
     */
    public static String getBlueToothName() {
	    Log.v("RealPhone", "getBlueToothName");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return "null";
        }

        String name = adapter.getName();
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        return name;
    }


    /**
     * True when there is no adapter or its name is empty, the same two cases getBlueToothName
     * separates.
     */
    public static boolean notHasBlueTooth(){
        Log.v("RealPhone", "notHasBlueTooth");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return true;
        }
        String name = adapter.getName();
        if (TextUtils.isEmpty(name)) {
            return true;
        }
        return false;
    }

    /**
     * Below API level M it always returns false; otherwise it needs gContext from Init and is true
     * when no light sensor exists.
     */
    public static boolean notHasLightSensorManager(){
        Log.v("RealPhone", "notHasLightSensorManager");
        //获得传感器管理器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SensorManager mSensorManager = (SensorManager)gContext.getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (sensor == null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches "intel" or "amd" in the lowercased cpuinfo text; if the read failed the text is ""
     * and the result is false.
     */
    public static boolean checkIsNotRealPhone() {
        Log.v("RealPhone", "checkIsNotRealPhone");
        String cpuInfo = readCpuInfo();
        if ((cpuInfo.contains("intel") || cpuInfo.contains("amd"))) {
            return true;
        }
        return false;
    }

    //    Reading cpu info
    public static String readCpuInfo() {
        Log.v("RealPhone", "readCpuInfo");
        String result = "";
        try {
            // Runs cat as a child process instead of reading the file directly; the output is
            // lowercased, so matches ignore case.
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            StringBuffer sb = new StringBuffer();
            String readLine = "";
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            while ((readLine = responseReader.readLine()) != null) {
                // Lines are appended with no separator, so the result is one continuous string.
                sb.append(readLine);
            }
            responseReader.close();
            // An IOException leaves result as "", and that empty text is returned.
            result = sb.toString().toLowerCase();
        } catch (IOException ex) {
        }
        return result;
    }

    /**
     * Returns true without sharing anything.
     */
    public static boolean facebookShareVIDEO(String videoPath) {
		return true;
	}
	/**
	 * The image path is sent through the link-share call, the same one facebookShareLINK uses.
	 */
	public static boolean facebookShareIMAGE(String imagePath) {
		Log.v("hoolai", "facebookShareIMAGE");
		SelriFen.getInstance().shareLinkFacebook(imagePath);
		return true;
	}
	public static boolean facebookShareLINK(String link) {
		Log.v("hoolai", "facebookShareLINK");
		SelriFen.getInstance().shareLinkFacebook(link);
		return true;
	}

	/**
	 * Posts an empty runnable; nothing is sent back to native.
	 */
	public static void getRealName() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {

			}
		});
	}

	/**
	 * Always false, as hasAccountManage is.
	 */
	public static boolean accountManager() {
		return false;
	}
}
