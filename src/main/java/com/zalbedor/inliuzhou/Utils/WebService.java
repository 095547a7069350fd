/*
 * Wraps the app's SOAP web-service calls and hands their results to the UI through a Handler. Each
 * request method lazily creates a shared cached thread pool and builds a ksoap2 SOAP 1.2 envelope
 * for `namespace` and a server method name. It posts the envelope to a path under
 * `Utils.Get_webServiceServer_URL` and passes the response string to readXML on the worker thread.
 * readXML parses the state wrapper, optionally decrypts the payload and sub-parses it with the
 * caller's IHander, then sends a Message carrying the caller's `what` to `uiHandler`, starting an
 * activity when a non-zero state names one. Credentials are shared state loaded from BaseTools
 * preferences by the constructor and RefreshUserInfo and saved by Write_User, and `password`
 * always holds the stored password with login_hash appended.
 */
package com.zalbedor.inliuzhou.Utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Activity.LoginActivity;
import com.zalbedor.inliuzhou.Model.WebServiceInfo;
import com.zalbedor.inliuzhou.Model.WebServiceMsg;
import com.zalbedor.inliuzhou.SensorsDataUtils.SensorsDataAPIHelper;
import com.zalbedor.inliuzhou.XmlHandle.IHander;
import com.zalbedor.inliuzhou.XmlHandle.WebService_State_Handler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebService {
	/**
	 * Read only by Get_Forget_Password_MD5, where it is prefixed to the reset code before hashing.
	 */
	private String key_Base64 = "YOUR_HASH_KEY";

	/**
	 * Used for the server base URL, the connectivity check in readXML, and as the context for
	 * every activity this class starts.
	 */
	public BaseActivity activity;

	/**
	 * After construction, RefreshUserInfo or Write_User, `password` holds stored password +
	 * login_hash rather than the raw stored value, and that combined string is what requests send
	 * as "_password"/"password".
	 */
	public String username, password;
	/**
	 * Set only by Write_User; the constructor and RefreshUserInfo never reload it.
	 */
	public String another_name;
	/**
	 * isLoggedIn and isLoggedInWithOutJump treat -1 as logged out, and ADD_LiveComment treats any
	 * value <= 0 as anonymous.
	 */
	public int userID;
	/**
	 * Like another_name, written to preferences by Write_User but never read back by the
	 * constructor or RefreshUserInfo.
	 */
	public int pay;
	public int isValidTel; // 是否验证手机
	public int IsValidEmail; // 是否验证邮箱
	public int isWX;
	public String namespace; // 命名空间
	public String login_hash;

	/**
	 * Created by whichever request method runs first and then reused by all of them; each request
	 * is an independent task, so results can reach uiHandler in any order.
	 */
	public ExecutorService executorService = null;

	/**
	 * Receives every result from readXML. readXML runs on pool threads, so this Handler is what
	 * moves delivery onto its own looper; callers tell results apart by Message.what.
	 */
	public Handler uiHandler = null;

	public int smkID;

	/**
	 * Builds the credential sent to the server by plain concatenation, e.g. password "abc" and
	 * login_hash "k9" give "abck9". Both loaders reset `password` from preferences before calling
	 * this, because calling it twice on the same field would append the hash again.
	 */
	private String Get_Password() {
		return password + login_hash;
	}

	/**
	 * `_n` becomes the SOAP namespace for every request and `_h` the Handler for every result.
	 * Stored credentials are loaded here exactly as in RefreshUserInfo.
	 */
	public WebService(BaseActivity _a, String _n, Handler _h) {
		activity = _a;
		// Must run before the GetVal/GetValString reads below, which read from the preferences set
		// here.
		BaseTools.setSharedPreferences(_a);
		uiHandler = _h;
		namespace = _n;
		username = BaseTools.GetValString("username");
		password = BaseTools.GetValString("password");
		isWX = BaseTools.GetVal("isWX");
		// Replacing null with "none" avoids Java string concatenation turning a null into the text
		// "null"; with both values missing the combined password becomes "nonenone", the marker
		// the login checks look for.
		if (password == null) {

			password = "none";

		}
		userID = BaseTools.GetVal("userid");
		smkID = BaseTools.GetVal("smkID");
		isValidTel = BaseTools.GetVal("isValidTel");
		IsValidEmail = BaseTools.GetVal("IsValidEmail");
		login_hash = BaseTools.GetValString("login_hash");
		if (login_hash == null) {
			login_hash = "none";
		}

		// From here on the field holds the combined value, for example "nonenone" for a user who
		// never logged in.
		password = Get_Password();

	}

	/**
	 * Re-reads the same preference keys as the constructor so this instance sees credentials saved
	 * by another instance or screen. pay and another_name are not reloaded.
	 */
	public void RefreshUserInfo() {
		username = BaseTools.GetValString("username");
		password = BaseTools.GetValString("password");
		isWX = BaseTools.GetVal("isWX");
		if (password == null) {

			password = "none";

		}
		userID = BaseTools.GetVal("userid");
		smkID = BaseTools.GetVal("smkID");
		isValidTel = BaseTools.GetVal("isValidTel");
		IsValidEmail = BaseTools.GetVal("IsValidEmail");
		login_hash = BaseTools.GetValString("login_hash");
		if (login_hash == null) {
			login_hash = "none";
		}
		password = Get_Password();
	}

	/**
	 * Turns a raw response into one Message to uiHandler: arg1 is 1 when a reply was parsed and -1
	 * on failure, and obj is always a WebServiceInfo whose `state` is the server state or -1. A
	 * null `info` is how the request methods report transport failures and Get_CurByte reports a
	 * missing file.
	 */
	public void readXML(int what, WebServiceInfo info, IHander _hander) {
		if (info == null) {
			// Failure messages differ only in text: obj is an empty string when the device has a
			// connection and the "network unreachable" message otherwise, so the UI can show it
			// directly.
			if (BaseTools.isConnect(activity))
			{
				Message obj = new Message();
				obj.what = what;
				obj.arg1 = -1;

				WebServiceInfo m = new WebServiceInfo();
				m.state = -1;
				m.obj = "";
				obj.obj = m;
				uiHandler.sendMessage(obj);
			} else {
				Message obj = new Message();
				obj.what = what;
				obj.arg1 = -1;

				WebServiceInfo m = new WebServiceInfo();
				m.state = -1;
				m.obj = "网络不通，请检查您的网络设置";
				obj.obj = m;
				uiHandler.sendMessage(obj);
			}

		} else {
			try {
				// The response string is re-encoded as UTF-8 bytes so the XML parser reads the
				// same characters the SOAP layer returned.
				InputStream input = new ByteArrayInputStream(info.obj
						.toString().getBytes("UTF-8"));
				WebServiceMsg msg = new WebServiceMsg();
				WebService_State_Handler handler = new WebService_State_Handler();
				// WebService_State_Handler extracts the wrapper fields used below: `state`, the
				// `xml` flag, the `msg` payload and the `_bundle_main` navigation data.
				msg = (WebServiceMsg) handler.readXML(input);

				// When the `xml` flag is 0 the payload is used as sent; any other value means it
				// is passed through Utils.DecryptDoNet first, and a decryption failure drops into
				// the catch block below.
				if (msg.xml == 0) {
					msg.msg = msg.msg;
				} else {
					msg.msg = Utils.DecryptDoNet(msg.msg);
				}

				// Echoes the caller's context (arg1/arg2/param/param1/param2) into the result, so
				// a handler can match a reply to its request, e.g. the rootID and list position
				// from Control_User_Rank.
				WebServiceInfo m = new WebServiceInfo();
				m.arg1 = info.arg1;
				m.arg2 = info.arg2;
				m.param = info.param;
				m.param1 = info.param1;
				m.param2 = info.param2;

				// State 0 and non-zero states both deliver arg1 = 1 and arg2 = 1; only `m.state`
				// tells them apart, and only the non-zero branch can trigger navigation.
				if (msg.state == 0) {

					Message obj = new Message();
					obj.what = what;
					obj.arg1 = 1;
					obj.arg2 = 1;

					m.state = msg.state;
					// Payload shape: with no IHander, or when `xml` is not 1, obj is the plain
					// payload string. With an IHander and xml == 1, obj is whatever that handler's
					// readXML returns for the payload.
					if (_hander == null) {
						m.obj = msg.msg;
					} else {
						if (msg.xml == 1) {
							InputStream inputSub = new ByteArrayInputStream(
									msg.msg.getBytes());
							m.obj = _hander.readXML(inputSub);}
						else {
							m.obj = msg.msg;
						}

					}
					obj.obj = m;

					uiHandler.sendMessage(obj);

					String _act = msg._bundle_main.act;
				} else {

					m.arg1 = info.arg1;
					m.arg2 = info.arg2;

					Message obj = new Message();
					obj.what = what;
					obj.arg1 = 1;
					obj.arg2 = 1;

					m.state = msg.state;
					if (_hander == null) {
						m.obj = msg.msg;
					} else {
						if (msg.xml == 1) {
							InputStream inputSub = new ByteArrayInputStream(
									msg.msg.getBytes());
							m.obj = _hander.readXML(inputSub);
						} else {
							m.obj = msg.msg;
						}

					}
					obj.obj = m;

					uiHandler.sendMessage(obj);
					// Utils.changeTagName maps the server's `act` tag to a class name; a null
					// mapping means nothing is opened.
					if (msg._bundle_main.act != null) {

						String _class = Utils.changeTagName(msg._bundle_main.act);

						if (_class != null) {

							// This one mapped name opens an applet via Utils.openWxApplet with
							// `nURL` instead of building an Intent.
							if (_class.equals("com.zalbedor.WxApplet")) {

								Utils.openWxApplet(activity, msg._bundle_main.nURL);

							}else {

								// setClassName(Context, String) resolves the class within the
								// activity's own package. The extras nID, nString, nURL and nPic
								// pass the server's navigation data to the target screen.
								Intent intent = new Intent();
								intent.setClassName(activity, _class);
								Bundle bs = new Bundle();
								bs.putInt("nID", msg._bundle_main.nID);
								bs.putString("nString", msg._bundle_main.nString);
								// nURL is added only when present; nString and nPic are added even
								// when null.
								if (msg._bundle_main.nURL != null) {
									bs.putString("nURL",
											msg._bundle_main.nURL.trim()); // 去除 nURL 中前后所有空字符，包括空格/\t/\n
								}

								bs.putString("nPic", msg._bundle_main.nPic);

								intent.putExtras(bs);

								// The login tag opens with request code 1, the same code
								// isLoggedIn uses for LoginActivity, so onActivityResult can
								// handle both alike. Every other target uses 9999.
								if (msg._bundle_main.act
										.equals("com.user.login")) {
									activity.startActivityForResult(intent, 1);

								} else {

									activity.startActivityForResult(intent, 9999);
								}

							}

						}
					}

				}

			} catch (Exception e) {
				// Any exception while parsing, decrypting, sub-parsing or navigating ends up here
				// and sends arg1 = -1 with state -1 and an empty obj.
				e.printStackTrace();
				Message obj = new Message();
				obj.what = what;
				obj.arg1 = -1;

				// arg2 tells the UI whether the caller's handler reported a non-zero
				// Get_ArrayList(): for example, a handler returning 3 gives arg2 = 0, while no
				// handler or a return of 0 gives arg2 = -1.
				if (_hander == null || _hander.Get_ArrayList() == 0) {
					obj.arg2 = -1;
				} else {
					obj.arg2 = 0;
				}

				WebServiceInfo m = new WebServiceInfo();
				m.state = -1;
				m.obj = "";
				obj.obj = m;
				uiHandler.sendMessage(obj);

			}
		}
	}

	/**
	 * Logs in with the credentials given, not the stored fields. param and _password are echoed
	 * into param1/param2, which readXML copies to the result so the UI receives them with the
	 * reply.
	 */
	public void Get_UserID_ByLogin(final String param,
                                   final String _password, final int what, final IHander _handler) {

		// The same lazy creation appears in every request method; the first call creates the
		// cached pool and later calls reuse it.
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}

		LogUtils.e(null, "param = " + param);

		// The SOAP exchange runs on a pool thread, so the caller returns at once and learns the
		// outcome only through uiHandler with this `what`.
		executorService.submit(new Runnable() {
			public void run() {
				String methodName = "Get_UserID_ByLogin";
				// SoapObject的第二个参数就是要调用的方法名
				SoapObject soapObject = new SoapObject(namespace, methodName);
				soapObject.addProperty("param", param);
				soapObject.addProperty("_password", _password);
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER12);
				envelope.bodyOut = soapObject;// 设置需要调用WebService接口需要传递的参数
				// Tells ksoap2 to serialize the envelope in the style .NET (.asmx) services
				// expect.
				envelope.dotNet = true;
				HttpTransportSE httpSOAP = new HttpTransportSE(
						(Utils.Get_webServiceServer_URL(activity) + "/user/User_WebService.asmx"));

				try {
					// 调用WebService
					httpSOAP.call(null, envelope);

					WebServiceInfo info = new WebServiceInfo();
					info.param1 = param;
					info.param2 = _password;

					// getResponse() returns the first body value. A SOAP fault or an I/O error
					// raises an exception, which the catch below turns into the generic failure
					// path.
					info.obj = envelope.getResponse().toString();

					LogUtils.e("WLH", "Get_UserID_ByLogin obj.obj ="
							+ info.obj);

					readXML(what, info, _handler);

				} catch (Exception e) {
					// Passing a null handler together with null info means the UI receives only
					// the connectivity-based failure message.
					readXML(what, null, null);
				}
			}
		});

	}

	/**
	 * Calls the server method Get_User_Fav on the user service, signed with the stored
	 * credentials; rootid and itype come back in arg1/arg2.
	 */
	public void Get_User_Favorites_info(final int what, final int rootid,
                                        final int itype, final IHander _handler) {
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}

		// Like every method here, this captures the userID and password fields when the task runs,
		// not when it is submitted, so a Write_User in between changes what is sent.
		executorService.submit(new Runnable() {
			public void run() {
				String methodName = "Get_User_Fav";
				// SoapObject的第二个参数就是要调用的方法名
				SoapObject soapObject = new SoapObject(namespace, methodName);
				soapObject.addProperty("rootID", rootid);
				soapObject.addProperty("iType", itype);
				soapObject.addProperty("_userID", userID);
				soapObject.addProperty("_password", password);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER12);
				envelope.bodyOut = soapObject;// 设置需要调用WebService接口需要传递的参数
				envelope.dotNet = true;
				HttpTransportSE httpSOAP = new HttpTransportSE(
						(Utils.Get_webServiceServer_URL(activity) + "/user/User_WebService.asmx"));

				try {
					// 调用WebService
					httpSOAP.call(null, envelope);

					WebServiceInfo obj = new WebServiceInfo();

					obj.obj = envelope.getResponse().toString();

					obj.arg1 = rootid;
					obj.arg2 = itype;

					readXML(what, obj, _handler);

				} catch (Exception e) {
					readXML(what, null, null);
				}
			}
		});

	}

	/**
	 * Sends the same parameters as Get_User_Favorites_info but to the favorites service, again
	 * echoing rootid/itype in arg1/arg2 so the UI can update the right item.
	 */
	public void Control_User_Favorites(final int what, final int rootid,
                                       final int itype, final IHander _handler) {
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}

		executorService.submit(new Runnable() {
			public void run() {
				String methodName = "Control_User_Favorites";
				// SoapObject的第二个参数就是要调用的方法名
				SoapObject soapObject = new SoapObject(namespace, methodName);
				soapObject.addProperty("rootID", rootid);
				soapObject.addProperty("iType", itype);
				soapObject.addProperty("_userID", userID);
				soapObject.addProperty("_password", password);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER12);
				envelope.bodyOut = soapObject;// 设置需要调用WebService接口需要传递的参数
				envelope.dotNet = true;
				HttpTransportSE httpSOAP = new HttpTransportSE(
						(Utils.Get_webServiceServer_URL(activity) + "/Favorites/User_Favorites_WebService.asmx"));

				try {
					// 调用WebService
					httpSOAP.call(null, envelope);

					WebServiceInfo obj = new WebServiceInfo();

					obj.obj = envelope.getResponse().toString();

					obj.arg1 = rootid;
					obj.arg2 = itype;
					Log.v("objobjobj", obj.obj.toString());

					readXML(what, obj, _handler);

				} catch (Exception e) {
					readXML(what, null, null);
				}
			}
		});

	}

	/**
	 * `position` is never sent to the server; it is only echoed in arg2 (with rootID in arg1) so
	 * the UI knows which list row the reply is for. iType is sent but not echoed.
	 */
	public void Control_User_Rank(final int rootID, final int iType,
                                  final int position, final int what, final IHander _handler) {
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}

		executorService.submit(new Runnable() {
			public void run() {
				String methodName = "Control_User_Rank";
				// SoapObject的第二个参数就是要调用的方法名
				SoapObject soapObject = new SoapObject(namespace, methodName);
				soapObject.addProperty("rootID", rootID);
				soapObject.addProperty("iType", iType);
				soapObject.addProperty("_userID", userID);
				soapObject.addProperty("_password", password);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER12);
				envelope.bodyOut = soapObject;// 设置需要调用WebService接口需要传递的参数
				envelope.dotNet = true;
				HttpTransportSE httpSOAP = new HttpTransportSE(
						(Utils.Get_webServiceServer_URL(activity) + "/News/Comment_News_WebService.asmx"));

				try {
					// 调用WebService
					httpSOAP.call(null, envelope);

					WebServiceInfo obj = new WebServiceInfo();

					obj.obj = envelope.getResponse().toString();

					obj.arg1 = rootID;
					obj.arg2 = position;

					readXML(what, obj, _handler);

				} catch (Exception e) {
					readXML(what, null, null);
				}
			}
		});

	}

	/**
	 * Unlike most methods, this one names its credential properties "userID" and "password"
	 * without a leading underscore, and .NET services bind parameters by these exact names.
	 */
	public void ADD_Comment(final int rootID, final String _content,
                            final int what, final IHander _handler) {
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}

		executorService.submit(new Runnable() {
			public void run() {
				String methodName = "ADD_Comment";
				// SoapObject的第二个参数就是要调用的方法名
				SoapObject soapObject = new SoapObject(namespace, methodName);
				soapObject.addProperty("rootID", rootID);
				soapObject.addProperty("_content", _content);
				soapObject.addProperty("userID", userID);
				soapObject.addProperty("password", password);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER12);
				envelope.bodyOut = soapObject;// 设置需要调用WebService接口需要传递的参数
				envelope.dotNet = true;
				HttpTransportSE httpSOAP = new HttpTransportSE(
						(Utils.Get_webServiceServer_URL(activity) + "/News/Comment_News_WebService.asmx"));

				try {
					// 调用WebService
					httpSOAP.call(null, envelope);

					WebServiceInfo obj = new WebServiceInfo();

					obj.obj = envelope.getResponse().toString();

					readXML(what, obj, _handler);

				} catch (Exception e) {
					readXML(what, null, null);
				}
			}
		});

	}

	/**
	 * Same request as ADD_Comment plus announce_id, sent to the server method ADD_Comment_V2 on
	 * the same comment service.
	 */
	public void ADD_Comment_V2(final int rootID, final int announce_id,
			final String _content, final int what, final IHander _handler) {
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}

		executorService.submit(new Runnable() {
			public void run() {
				String methodName = "ADD_Comment_V2";
				// SoapObject的第二个参数就是要调用的方法名
				SoapObject soapObject = new SoapObject(namespace, methodName);
				soapObject.addProperty("rootID", rootID);
				soapObject.addProperty("announce_id", announce_id);
				soapObject.addProperty("_content", _content);
				soapObject.addProperty("userID", userID);
				soapObject.addProperty("password", password);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER12);
				envelope.bodyOut = soapObject;// 设置需要调用WebService接口需要传递的参数
				envelope.dotNet = true;
				HttpTransportSE httpSOAP = new HttpTransportSE(
						(Utils.Get_webServiceServer_URL(activity) + "/News/Comment_News_WebService.asmx"));

				try {
					// 调用WebService
					httpSOAP.call(null, envelope);

					WebServiceInfo obj = new WebServiceInfo();

					obj.obj = envelope.getResponse().toString();

					readXML(what, obj, _handler);

				} catch (Exception e) {
					readXML(what, null, null);
				}
			}
		});

	}

	/**
	 * Reuses the server method name ADD_Comment, but on the live service with the properties
	 * live_id and contents, so the endpoint decides which operation runs.
	 */
	public void ADD_LiveComment(final int rootID, final String _content,
                                final int what, final IHander _handler) {

		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}

		executorService.submit(new Runnable() {
			public void run() {

				String methodName = "ADD_Comment";
				// SoapObject的第二个参数就是要调用的方法名
				SoapObject soapObject = new SoapObject(namespace, methodName);
				soapObject.addProperty("live_id", rootID);
				soapObject.addProperty("contents", _content);

				// For anonymous users (userID <= 0) the credentials are sent as the strings "0"
				// and "0"; signed-in users send the numeric ID and the combined password.
				if (userID <= 0) // 未登录用户
				{
					soapObject.addProperty("_userID", "0");
					soapObject.addProperty("_password", "0");
				} else {
					soapObject.addProperty("_userID", userID);
					soapObject.addProperty("_password", password);
				}

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER12);
				envelope.bodyOut = soapObject;// 设置需要调用WebService接口需要传递的参数
				envelope.dotNet = true;
				HttpTransportSE httpSOAP = new HttpTransportSE(
						(Utils.Get_webServiceServer_URL(activity) + "/live/Live_WebService.asmx"));

				try {
					// 调用WebService
					httpSOAP.call(null, envelope);

					WebServiceInfo obj = new WebServiceInfo();

					obj.obj = envelope.getResponse().toString();

					readXML(what, obj, _handler);

				} catch (Exception e) {
					readXML(what, null, null);
				}
			}
		});

	}

	/**
	 * Sends no stored credentials, only the phone number and the caller-supplied hash, so it works
	 * before login.
	 */
	public void ADD_ValidTel(final String _tel, final String hash,
                             final int what, final IHander _handler) {
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}

		executorService.submit(new Runnable() {
			public void run() {
				String methodName = "ADD_ValidTel";
				// SoapObject的第二个参数就是要调用的方法名
				SoapObject soapObject = new SoapObject(namespace, methodName);
				soapObject.addProperty("_tel", _tel);
				soapObject.addProperty("hash", hash);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER12);
				envelope.bodyOut = soapObject;// 设置需要调用WebService接口需要传递的参数
				envelope.dotNet = true;
				HttpTransportSE httpSOAP = new HttpTransportSE(
						(Utils.Get_webServiceServer_URL(activity) + "/user/User_WebService.asmx"));

				try {
					// 调用WebService
					httpSOAP.call(null, envelope);

					WebServiceInfo obj = new WebServiceInfo();

					obj.obj = envelope.getResponse().toString();

					readXML(what, obj, _handler);

				} catch (Exception e) {
					readXML(what, null, null);
				}
			}
		});

	}

	// 微信-手机号验证
	public void ADD_WXValidTel(final String _tel, final String hash,
			final int what, final IHander _handler) {
		LogUtils.e("WLH", "ADD_WXValidTel _tel = " + _tel);
		LogUtils.e("WLH", "ADD_WXValidTel hash = " + hash);
		// Same shape as ADD_ValidTel but calls ADD_WXValidTel, and the response is logged before
		// parsing.
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}

		executorService.submit(new Runnable() {
			public void run() {
				String methodName = "ADD_WXValidTel";
				// SoapObject的第二个参数就是要调用的方法名
				SoapObject soapObject = new SoapObject(namespace, methodName);
				soapObject.addProperty("_tel", _tel);
				soapObject.addProperty("hash", hash);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER12);
				envelope.bodyOut = soapObject;// 设置需要调用WebService接口需要传递的参数
				envelope.dotNet = true;
				HttpTransportSE httpSOAP = new HttpTransportSE(
						(Utils.Get_webServiceServer_URL(activity) + "/user/User_WebService.asmx"));

				try {
					// 调用WebService
					httpSOAP.call(null, envelope);

					WebServiceInfo obj = new WebServiceInfo();

					obj.obj = envelope.getResponse().toString();

					LogUtils.e("WLH", "ADD_WXValidTel obj.obj = " + obj.obj);
					readXML(what, obj, _handler);

				} catch (Exception e) {
					readXML(what, null, null);
				}
			}
		});

	}

	/**
	 * The parameters `username` and `password` shadow the fields, so the raw password passed in is
	 * sent, not the combined field. The server method used is Reg_User_ByTel_V2.
	 */
	public void Reg_User_ByTel(final String tel, final String code, final String username, final String password,
			final int what, final IHander _handler) {

		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}

		executorService.submit(new Runnable() {
			public void run() {

				// The server method name carries the V2 suffix while the Java method does not;
				// callers of Reg_User_ByTel always reach the V2 operation.
				String methodName = "Reg_User_ByTel_V2";
				// SoapObject的第二个参数就是要调用的方法名
				SoapObject soapObject = new SoapObject(namespace, methodName);
				soapObject.addProperty("_tel", tel);
				soapObject.addProperty("_code", code);
				soapObject.addProperty("username", username);
				soapObject.addProperty("_password", password);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
				envelope.bodyOut = soapObject;// 设置需要调用WebService接口需要传递的参数
				envelope.dotNet = true;
				HttpTransportSE httpSOAP = new HttpTransportSE(
						(Utils.Get_webServiceServer_URL(activity) + "/User/User_WebService.asmx"));

				try {
					// 调用WebService
					httpSOAP.call(null, envelope);

					WebServiceInfo obj = new WebServiceInfo();

					obj.obj = envelope.getResponse().toString();

					readXML(what, obj, _handler);

				} catch (Exception e) {
					readXML(what, null, null);
				}

			}
		});

	}

	// 微信登陆接口
	public void Reg_User_ByWX(final String tel, final String code, final String wxCode, final int what,
			final IHander _handler) {
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}

		LogUtils.e("WLH", "Reg_User_ByWX tel = " + tel);
		LogUtils.e("WLH", "Reg_User_ByWX code = " + code);
		LogUtils.e("WLH", "Reg_User_ByWX wxCode = " + wxCode);

		// Sends the phone, code and _wxCode without stored credentials; the reply goes through
		// readXML like any other.
		executorService.submit(new Runnable() {
			public void run() {
				String methodName = "Reg_User_ByWX";
				// SoapObject的第二个参数就是要调用的方法名
				SoapObject soapObject = new SoapObject(namespace, methodName);
				soapObject.addProperty("_tel", tel);
				soapObject.addProperty("_code", code);
				soapObject.addProperty("_wxCode", wxCode);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

				envelope.bodyOut = soapObject;// 设置需要调用WebService接口需要传递的参数
				envelope.dotNet = true;

				HttpTransportSE httpSOAP = new HttpTransportSE(
						(Utils.Get_webServiceServer_URL(activity) + "/User/User_WebService.asmx"));

				try {

					// 调用WebService
					httpSOAP.call(null, envelope);

					WebServiceInfo obj = new WebServiceInfo();

					obj.obj = envelope.getResponse().toString();

					LogUtils.e("WLH", "Reg_User_ByWX obj.obj =" + obj.obj);

					readXML(what, obj, _handler);

				} catch (Exception e) {
					readXML(what, null, null);
				}

			}

		});
	}

	/**
	 * Same request shape as ADD_ValidTel (phone plus caller-supplied hash) but calls the
	 * forgot-password operation.
	 */
	public void ADD_ValidTel_ForgetPassword(final String _tel,
			final String hash, final int what, final IHander _handler) {
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}

		executorService.submit(new Runnable() {
			public void run() {
				String methodName = "ADD_ValidTel_ForgetPassword";
				// SoapObject的第二个参数就是要调用的方法名
				SoapObject soapObject = new SoapObject(namespace, methodName);
				soapObject.addProperty("_tel", _tel);
				soapObject.addProperty("hash", hash);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER12);
				envelope.bodyOut = soapObject;// 设置需要调用WebService接口需要传递的参数
				envelope.dotNet = true;
				HttpTransportSE httpSOAP = new HttpTransportSE(
						(Utils.Get_webServiceServer_URL(activity) + "/user/User_WebService.asmx"));

				try {
					// 调用WebService
					httpSOAP.call(null, envelope);

					WebServiceInfo obj = new WebServiceInfo();

					obj.obj = envelope.getResponse().toString();

					readXML(what, obj, _handler);

				} catch (Exception e) {
					readXML(what, null, null);
				}
			}
		});

	}

	public void Get_ValidTel_ForgetPassword(final String _tel,
			final String _code, final int what, final IHander _handler) {
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}

		executorService.submit(new Runnable() {
			public void run() {
				// The Java method name and the server method name differ
				// (Get_ValidTel_ForgetPassword vs Get_Tel_ForgetPassword).
				String methodName = "Get_Tel_ForgetPassword";
				// SoapObject的第二个参数就是要调用的方法名
				SoapObject soapObject = new SoapObject(namespace, methodName);
				soapObject.addProperty("_tel", _tel);
				soapObject.addProperty("_code", _code);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER12);
				envelope.bodyOut = soapObject;// 设置需要调用WebService接口需要传递的参数
				envelope.dotNet = true;
				HttpTransportSE httpSOAP = new HttpTransportSE(
						(Utils.Get_webServiceServer_URL(activity) + "/user/User_WebService.asmx"));

				try {
					// 调用WebService
					httpSOAP.call(null, envelope);

					WebServiceInfo obj = new WebServiceInfo();

					obj.obj = envelope.getResponse().toString();

					readXML(what, obj, _handler);

				} catch (Exception e) {
					readXML(what, null, null);
				}
			}
		});

	}

	// 找回密码时的校验哈希
	private String Get_Forget_Password_MD5(String value) {
		// Hashes the key, a single space and the value; for a code "1234" the input is key_Base64
		// + " 1234". md5.UserMd5 is what produces the final string.
		return md5.UserMd5(key_Base64 + " " + value);
	}

	/**
	 * Resets a password from a phone code: the same code is sent both as `_code` and as `_hash`,
	 * which Get_Forget_Password_MD5 derives from it, together with the new password.
	 */
	public void Mod_User_Password_ByTelCode(final String _tel,
			final String _code, final String _newpassword, final int what,
			final IHander _handler) {
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}

		executorService.submit(new Runnable() {
			public void run() {
				String methodName = "Mod_User_Password_ByTelCode_V2";
				// SoapObject的第二个参数就是要调用的方法名
				SoapObject soapObject = new SoapObject(namespace, methodName);
				soapObject.addProperty("_tel", _tel);
				soapObject.addProperty("_code", _code);

				soapObject.addProperty("_hash", Get_Forget_Password_MD5(_code));
				soapObject.addProperty("_newpassword", _newpassword);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER12);
				envelope.bodyOut = soapObject;// 设置需要调用WebService接口需要传递的参数
				envelope.dotNet = true;
				HttpTransportSE httpSOAP = new HttpTransportSE(
						(Utils.Get_webServiceServer_URL(activity) + "/user/User_WebService.asmx"));

				try {
					// 调用WebService
					httpSOAP.call(null, envelope);

					WebServiceInfo obj = new WebServiceInfo();

					obj.obj = envelope.getResponse().toString();

					readXML(what, obj, _handler);

				} catch (Exception e) {
					readXML(what, null, null);
				}
			}
		});

	}

	/**
	 * Creates a post with the stored credentials. The counts picnum/soundnum/videonum are sent as
	 * given, and the reply's payload is handed to `_handler` unchanged.
	 */
	public void ADD_Post_V2(final int _fid, final int _cid, final int _sid,
                            final String _transferSubject, final String _transferContent,
                            final int picnum, final int soundnum, final int videonum,
                            final double lat, final double lng, final String address,

                            final int what, final IHander _handler) {

		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}

		executorService.submit(new Runnable() {
			public void run() {
				String methodName = "ADD_Post_V2";
				// SoapObject的第二个参数就是要调用的方法名
				SoapObject soapObject = new SoapObject(namespace, methodName);
				soapObject.addProperty("_fid", _fid);
				soapObject.addProperty("_cid", _cid);
				soapObject.addProperty("_sid", _sid);
				soapObject.addProperty("_transferSubject", _transferSubject);
				soapObject.addProperty("_transferContent", _transferContent);
				soapObject.addProperty("_picnum", picnum);
				soapObject.addProperty("_soundnum", soundnum);
				soapObject.addProperty("_videonum", videonum);
				// String.format("%f") uses the default locale and six decimals, e.g. 22.5 becomes
				// "22.500000"; in a locale whose decimal separator is a comma the text changes to
				// match.
				soapObject.addProperty("lat", String.format("%f", lat));
				soapObject.addProperty("lng", String.format("%f", lng));
				soapObject.addProperty("address", address);
				soapObject.addProperty("userID", userID);
				soapObject.addProperty("_password", password);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER12);
				envelope.bodyOut = soapObject;// 设置需要调用WebService接口需要传递的参数
				envelope.dotNet = true;
				HttpTransportSE httpSOAP = new HttpTransportSE(
						(Utils.Get_webServiceServer_URL(activity) + "/Post/User_Post_WebService.asmx"));

				try {
					// 调用WebService
					httpSOAP.call(null, envelope);

					WebServiceInfo obj = new WebServiceInfo();

					obj.obj = envelope.getResponse().toString();

					readXML(what, obj, _handler);

				} catch (Exception e) {
					readXML(what, null, null);
				}
			}
		});

	}

	/**
	 * Checks a file against the server: sends the caller's hash and the file's byte size to
	 * Get_Post_File_Hash, and returns path, size and the `resume` flag in param/arg1/arg2 for the
	 * upload step.
	 */
	public void Get_CurByte(final String _hash, final String path,
                            final int what, final int resume, final IHander _handler) {
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}

		executorService.submit(new Runnable() {
			public void run() {

				File file = new File(path);
				// A missing file skips the network call and reports failure through readXML(what,
				// null, null).
				if (file.exists()) {

					// Narrowing a long to int keeps only the low 32 bits, so sizes above
					// Integer.MAX_VALUE would wrap.
					int totalsize = (int) file.length();

					Log.v("_hash_hash_hash", _hash);
					Log.v("_totalsize", String.format("%d", totalsize));

					String methodName = "Get_Post_File_Hash";
					// SoapObject的第二个参数就是要调用的方法名
					SoapObject soapObject = new SoapObject(namespace, methodName);
					soapObject.addProperty("_hash", _hash);
					soapObject.addProperty("_totalsize", totalsize);

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER12);
					envelope.bodyOut = soapObject;// 设置需要调用WebService接口需要传递的参数
					envelope.dotNet = true;
					HttpTransportSE httpSOAP = new HttpTransportSE(
							(Utils.Get_webServiceServer_URL(activity) + "/post/User_Post_WebService.asmx"));

					try {
						// 调用WebService
						httpSOAP.call(null, envelope);

						WebServiceInfo obj = new WebServiceInfo();

						obj.obj = envelope.getResponse().toString();
						obj.param = path;
						obj.arg1 = totalsize;
						obj.arg2 = resume;

						readXML(what, obj, _handler);

					} catch (Exception e) {
						readXML(what, null, null);
					}
				} else {
					readXML(what, null, null);
				}
			}
		});

	}

	/**
	 * Fetches the signed-in user's profile through Get_User_V2 using only the stored userID and
	 * combined password.
	 */
	public void Get_User(final int what, final IHander _handler) {
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}

		executorService.submit(new Runnable() {
			public void run() {
				String methodName = "Get_User_V2";
				// SoapObject的第二个参数就是要调用的方法名
				SoapObject soapObject = new SoapObject(namespace, methodName);
				soapObject.addProperty("_userID", userID);
				soapObject.addProperty("_password", password);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER12);
				envelope.bodyOut = soapObject;// 设置需要调用WebService接口需要传递的参数
				envelope.dotNet = true;
				HttpTransportSE httpSOAP = new HttpTransportSE(
						(Utils.Get_webServiceServer_URL(activity) + "/user/User_WebService.asmx"));

				try {
					// 调用WebService
					httpSOAP.call(null, envelope);

					WebServiceInfo obj = new WebServiceInfo();

					obj.obj = envelope.getResponse().toString();

					readXML(what, obj, _handler);

				} catch (Exception e) {
					readXML(what, null, null);
				}
			}
		});

	}

	/**
	 * Sends the new nickname with the stored credentials. It does not update the local "nickname"
	 * preference; only Write_User stores that.
	 */
	public void Set_NickName(final String _nickName, final int what,
			final IHander _handler) {
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}

		executorService.submit(new Runnable() {
			public void run() {
				String methodName = "Set_NickName";
				// SoapObject的第二个参数就是要调用的方法名
				SoapObject soapObject = new SoapObject(namespace, methodName);
				soapObject.addProperty("_nickName", _nickName);
				soapObject.addProperty("_userID", userID);
				soapObject.addProperty("_password", password);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER12);
				envelope.bodyOut = soapObject;// 设置需要调用WebService接口需要传递的参数
				envelope.dotNet = true;
				HttpTransportSE httpSOAP = new HttpTransportSE(
						(Utils.Get_webServiceServer_URL(activity) + "/user/User_WebService.asmx"));

				try {
					// 调用WebService
					httpSOAP.call(null, envelope);

					WebServiceInfo obj = new WebServiceInfo();

					obj.obj = envelope.getResponse().toString();

					readXML(what, obj, _handler);

				} catch (Exception e) {
					readXML(what, null, null);
				}
			}
		});

	}

	/**
	 * Starts a phone-number change for the signed-in user: sends the new number, the caller's hash
	 * and the stored credentials.
	 */
	public void ADD_Change_ValidTel(final String _tel, final String hash,
                                    final int what, final IHander _handler) {
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}

		executorService.submit(new Runnable() {
			public void run() {
				String methodName = "ADD_Change_ValidTel";
				// SoapObject的第二个参数就是要调用的方法名
				SoapObject soapObject = new SoapObject(namespace, methodName);
				soapObject.addProperty("_tel", _tel);
				soapObject.addProperty("_userID", userID);
				soapObject.addProperty("_password", password);
				soapObject.addProperty("hash", hash);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER12);
				envelope.bodyOut = soapObject;// 设置需要调用WebService接口需要传递的参数
				envelope.dotNet = true;
				HttpTransportSE httpSOAP = new HttpTransportSE(
						(Utils.Get_webServiceServer_URL(activity) + "/user/User_WebService.asmx"));

				try {
					// 调用WebService
					httpSOAP.call(null, envelope);

					WebServiceInfo obj = new WebServiceInfo();

					obj.obj = envelope.getResponse().toString();

					readXML(what, obj, _handler);

				} catch (Exception e) {
					readXML(what, null, null);
				}
			}
		});

	}

	/**
	 * Completes the phone change with the code the user received, signed with the stored
	 * credentials.
	 */
	public void User_Change_Tel(final String _tel, final String _code,
			final int what, final IHander _handler) {
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}

		executorService.submit(new Runnable() {
			public void run() {
				String methodName = "User_Change_Tel";
				// SoapObject的第二个参数就是要调用的方法名
				SoapObject soapObject = new SoapObject(namespace, methodName);
				soapObject.addProperty("_tel", _tel);
				soapObject.addProperty("_code", _code);
				soapObject.addProperty("_userID", userID);
				soapObject.addProperty("_password", password);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER12);
				envelope.bodyOut = soapObject;// 设置需要调用WebService接口需要传递的参数
				envelope.dotNet = true;
				HttpTransportSE httpSOAP = new HttpTransportSE(
						(Utils.Get_webServiceServer_URL(activity) + "/user/User_WebService.asmx"));

				try {
					// 调用WebService
					httpSOAP.call(null, envelope);

					WebServiceInfo obj = new WebServiceInfo();

					obj.obj = envelope.getResponse().toString();

					readXML(what, obj, _handler);

				} catch (Exception e) {
					readXML(what, null, null);
				}
			}
		});

	}

	/**
	 * Sends the old and new passwords exactly as the caller gives them with the stored userID; the
	 * combined `password` field is not sent.
	 */
	public void Mod_User_Password(final String _oldpassword,
			final String _newpassword, final int what, final IHander _handler) {
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}

		executorService.submit(new Runnable() {
			public void run() {
				String methodName = "Mod_User_Password";
				// SoapObject的第二个参数就是要调用的方法名
				SoapObject soapObject = new SoapObject(namespace, methodName);
				soapObject.addProperty("_userID", userID);
				soapObject.addProperty("_oldpassword", _oldpassword);
				soapObject.addProperty("_newpassword", _newpassword);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER12);
				envelope.bodyOut = soapObject;// 设置需要调用WebService接口需要传递的参数
				envelope.dotNet = true;
				HttpTransportSE httpSOAP = new HttpTransportSE(
						(Utils.Get_webServiceServer_URL(activity) + "/user/User_WebService.asmx"));

				try {
					// 调用WebService
					httpSOAP.call(null, envelope);

					WebServiceInfo obj = new WebServiceInfo();

					obj.obj = envelope.getResponse().toString();

					readXML(what, obj, _handler);

				} catch (Exception e) {
					readXML(what, null, null);
				}
			}
		});

	}

	/**
	 * Pages through favorites: itype and page are sent and also echoed in arg1/arg2 so the UI can
	 * append the right page to the right list.
	 */
	public void Get_User_Favorites(final int what, final int itype,
                                   final int page, final IHander _handler) {
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}

		executorService.submit(new Runnable() {
			public void run() {
				String methodName = "Get_User_Favorites";
				// SoapObject的第二个参数就是要调用的方法名
				SoapObject soapObject = new SoapObject(namespace, methodName);
				soapObject.addProperty("iType", itype);
				soapObject.addProperty("page", page);
				soapObject.addProperty("_userID", userID);
				soapObject.addProperty("_password", password);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER12);
				envelope.bodyOut = soapObject;// 设置需要调用WebService接口需要传递的参数
				envelope.dotNet = true;
				HttpTransportSE httpSOAP = new HttpTransportSE(
						(Utils.Get_webServiceServer_URL(activity) + "/Favorites/User_Favorites_WebService.asmx"));

				try {
					// 调用WebService
					httpSOAP.call(null, envelope);

					WebServiceInfo obj = new WebServiceInfo();

					obj.obj = envelope.getResponse().toString();

					obj.arg1 = itype;
					obj.arg2 = page;

					readXML(what, obj, _handler);

				} catch (Exception e) {
					readXML(what, null, null);
				}
			}
		});

	}

	/**
	 * Calls Get_My_BBS on the BBS service; cid, sid and page are not echoed back, so callers must
	 * keep their own paging state or rely on `what`.
	 */
	public void Load_My_BBS(final int cid, final int sid, final int page,
			final int what, final IHander _handler) {
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}

		executorService.submit(new Runnable() {
			public void run() {
				String methodName = "Get_My_BBS";
				// SoapObject的第二个参数就是要调用的方法名
				SoapObject soapObject = new SoapObject(namespace, methodName);
				soapObject.addProperty("cid", cid);
				soapObject.addProperty("sid", sid);
				soapObject.addProperty("page", page);
				soapObject.addProperty("_userID", userID);
				soapObject.addProperty("_password", password);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER12);
				envelope.bodyOut = soapObject;// 设置需要调用WebService接口需要传递的参数
				envelope.dotNet = true;
				HttpTransportSE httpSOAP = new HttpTransportSE(
						(Utils.Get_webServiceServer_URL(activity) + "/BBS/BBS_WebService.asmx"));

				try {
					// 调用WebService
					httpSOAP.call(null, envelope);

					WebServiceInfo obj = new WebServiceInfo();

					obj.obj = envelope.getResponse().toString();

					readXML(what, obj, _handler);

				} catch (Exception e) {
					readXML(what, null, null);
				}
			}
		});

	}

	/**
	 * Request carries only the stored userID and combined password; the secret ID arrives in the
	 * reply payload.
	 */
	public void Get_User_SecretID(final int what, final IHander _handler) {
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}

		executorService.submit(new Runnable() {
			public void run() {
				String methodName = "Get_User_SecretID";
				// SoapObject的第二个参数就是要调用的方法名
				SoapObject soapObject = new SoapObject(namespace, methodName);
				soapObject.addProperty("_userID", userID);
				soapObject.addProperty("_password", password);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER12);
				envelope.bodyOut = soapObject;// 设置需要调用WebService接口需要传递的参数
				envelope.dotNet = true;
				HttpTransportSE httpSOAP = new HttpTransportSE(
						(Utils.Get_webServiceServer_URL(activity) + "/user/User_WebService.asmx"));

				try {
					// 调用WebService
					httpSOAP.call(null, envelope);

					WebServiceInfo obj = new WebServiceInfo();

					obj.obj = envelope.getResponse().toString();

					readXML(what, obj, _handler);

				} catch (Exception e) {
					readXML(what, null, null);
				}
			}
		});

	}

	/**
	 * Same parameters as Get_User_SecretID but calls the setter operation on the server.
	 */
	public void Set_User_SecretID(final int what, final IHander _handler) {
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}

		executorService.submit(new Runnable() {
			public void run() {
				String methodName = "Set_User_SecretID";
				// SoapObject的第二个参数就是要调用的方法名
				SoapObject soapObject = new SoapObject(namespace, methodName);
				soapObject.addProperty("_userID", userID);
				soapObject.addProperty("_password", password);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER12);
				envelope.bodyOut = soapObject;// 设置需要调用WebService接口需要传递的参数
				envelope.dotNet = true;
				HttpTransportSE httpSOAP = new HttpTransportSE(
						(Utils.Get_webServiceServer_URL(activity) + "/user/User_WebService.asmx"));

				try {
					// 调用WebService
					httpSOAP.call(null, envelope);

					WebServiceInfo obj = new WebServiceInfo();

					obj.obj = envelope.getResponse().toString();

					readXML(what, obj, _handler);

				} catch (Exception e) {
					readXML(what, null, null);
				}
			}
		});

	}

	/**
	 * Notifies the server only; the stored preferences and fields stay in place, so isLoggedIn
	 * still returns true until they are overwritten.
	 */
	public void UserLogout(final int what, final IHander _handler) {

		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}

		executorService.submit(new Runnable() {
			public void run() {
				String methodName = "UserLogout";
				// SoapObject的第二个参数就是要调用的方法名
				SoapObject soapObject = new SoapObject(namespace, methodName);

				LogUtils.e("用户注销", "UserLogout _userID = " + userID);

				soapObject.addProperty("_userID", userID);
				soapObject.addProperty("_password", password);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER12);
				envelope.bodyOut = soapObject;// 设置需要调用WebService接口需要传递的参数
				envelope.dotNet = true;
				HttpTransportSE httpSOAP = new HttpTransportSE(
						(Utils.Get_webServiceServer_URL(activity) + "/user/User_WebService.asmx"));

				try {
					// 调用WebService
					httpSOAP.call(null, envelope);

					WebServiceInfo obj = new WebServiceInfo();

					obj.obj = envelope.getResponse().toString();

					LogUtils.e("用户注销", " obj.obj = " + obj.obj);

					readXML(what, obj, _handler);

				} catch (Exception e) {
					readXML(what, null, null);
				}
			}
		});

	}

	/**
	 * Saves a login result to preferences and mirrors it into the fields, so later requests sign
	 * with the new credentials at once.
	 */
	public void Write_User(int _userID, String _username, int _isValidTel,
			int _IsValidEmail, int _smkID, int _pay, String _password,
			String _login_hash, String _nickname, String _userface,
			String _another_name, int _isWX, String phone) {
		BaseTools.SetVal("userid", _userID);
		BaseTools.SetValString("password", _password);
		BaseTools.SetVal("isWX", _isWX);
		BaseTools.SetValString("username", _username);
		BaseTools.SetVal("isValidTel", _isValidTel);
		BaseTools.SetVal("IsValidEmail", _IsValidEmail);
		BaseTools.SetVal("smkID", _smkID);
		BaseTools.SetVal("pay", _pay);
		BaseTools.SetValString("login_hash", _login_hash);
		BaseTools.SetValString("another_name", _another_name);
		try {
			// The phone is stored in the form produced by Utils.EncryptAsDoNet; if encryption
			// throws, an empty string is stored instead.
			BaseTools.SetValString("phone", Utils.EncryptAsDoNet(phone));
		} catch (Exception e) {

			BaseTools.SetValString("phone", "");
		}

		// A face value starting with "http" is stored as given; any other non-null value is
		// appended to the fixed image base path, and null stays null.
		if (_userface != null) {
			if (_userface.startsWith("http")) {
				// 外部头像
				BaseTools.SetValString("userface", _userface);
			} else {
				// 本地头像
				BaseTools.SetValString("userface", "https://img.example/app_pic/Upload/File/app/face" + _userface);
			}
		} else {

			BaseTools.SetValString("userface", null);

		}
		BaseTools.SetValString("nickname", _nickname);

		// The in-memory fields are set after the preferences are written, so a RefreshUserInfo
		// call gets the same values.
		username = _username;
		password = _password;
		userID = _userID;
		isValidTel = _isValidTel;
		IsValidEmail = _IsValidEmail;
		smkID = _smkID;
		pay = _pay;
		// login_hash must be assigned before Get_Password runs two lines below, e.g. _password
		// "abc" and _login_hash "k9" leave `password` as "abck9"; reversing the order would append
		// the previous hash.
		login_hash = _login_hash;
		another_name = _another_name;
		password = Get_Password();
		isWX = _isWX;

		SensorsDataAPIHelper.Login("", 0, 0);
	}

	/**
	 * Reloads the stored credentials, then treats userID -1 or the combined password "nonenone"
	 * (both stored password and hash missing) as logged out, and opens LoginActivity.
	 */
	public boolean isLoggedIn() {
		// 刷新用户信息（用户每次登录）
		RefreshUserInfo();

		if (userID == -1

				|| password.equals("nonenone")) {

			Intent intent = new Intent();
			intent.setClass(activity, LoginActivity.class);
			// REORDER_TO_FRONT brings an existing LoginActivity in the task to the front instead
			// of stacking another copy; request code 1 matches the login navigation in readXML.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivityForResult(intent, 1);

			return false;
		} else {
			return true;
		}

	}

	/**
	 * Same refresh and test as isLoggedIn, but only returns the result, for callers that must not
	 * be moved to the login screen.
	 */
	public boolean isLoggedInWithOutJump() {
		// 刷新用户信息（用户每次登录）
		RefreshUserInfo();

		if (userID == -1

				|| password.equals("nonenone")) {

			return false;
		} else {
			return true;
		}

	}

}
