/*
 * Fetches data from URLs on a background thread pool, keeps an optional copy on disk under a
 * per-instance cache directory, and offers helpers to serialize objects to and from files there.
 * LoadWebData and LoadData read the root ver attribute of the cached XML, send it with the
 * request, and compare it with the ver of the fresh download to choose which bytes to deliver.
 * Results reach the caller only as a Message posted to the supplied Handler: what is the caller's
 * code, arg1 is 1 for fresh data, 0 for a current cache and -1 for offline, and obj carries the
 * stream. Get_File chooses between the network path and a direct offline read of the cache.
 */
package com.zalbedor.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.zalbedor.XmlHandler.version_xmlHandle;
import com.zalbedor.model.webapp_main;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CacheFile {

	/**
	 * Only used by Get_File, to check connectivity.
	 */
	Context context;
	String cachePath;
	/**
	 * Created lazily by the first load and shared by LoadWebData and LoadData; a cached pool
	 * reuses idle threads and adds new ones when all are busy.
	 */
	ExecutorService executorService = null;

	RequestQueue mQueue;

	// _cachePath 缓存目录
	public CacheFile(String _cachePath, Context _context) {
		// File names are appended to cachePath with no separator added, so any separator must come
		// from _cachePath; when the base directory is null, cachePath stays null and the cache
		// branches in the load methods and Get_File are skipped.
		cachePath = BaseTools.Get_Cache_FilePath(_context);
		if (cachePath != null) {
			cachePath = cachePath + _cachePath;
		}
		context = _context;
	}

	/**
	 * Reads the whole file in 1000-byte chunks; a null file or any IOException, including a
	 * missing file, yields null.
	 */
	public byte[] getBytesFromFile(File f) {
		if (f == null) {
			return null;
		}
		try {
			FileInputStream stream = new FileInputStream(f);
			ByteArrayOutputStream out = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int n;
			while ((n = stream.read(b)) != -1)
				out.write(b, 0, n);
			stream.close();
			out.close();
			return out.toByteArray();
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * Creates the directory first, then replaces any existing file of that name with the given
	 * bytes; errors are only printed, and the returned File is null when the failure comes before
	 * it is built.
	 */
	public File getFileFromBytes(byte[] b, String cacheFile) {
		BufferedOutputStream stream = null;
		File file = null;
		try {
			File fileDir = new File(cachePath);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			file = new File(cachePath + cacheFile);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			FileOutputStream fstream = new FileOutputStream(file);
			stream = new BufferedOutputStream(fstream);
			stream.write(b);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	/**
	 * Deserializes with Java object streams; null or empty input and any exception, such as
	 * corrupt data or an unknown class, give null.
	 */
	public Object getObjectFromBytes(byte[] objBytes) {
		if (objBytes == null || objBytes.length == 0) {
			return null;
		}
		try {
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
					objBytes);
			ObjectInputStream objInputStream = new ObjectInputStream(
					byteArrayInputStream);
			return objInputStream.readObject();
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Returns null for a null object, which write_Data turns into -1.
	 */
	public byte[] getBytesFromObject(Serializable obj) throws Exception {
		if (obj == null) {
			return null;
		}
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		ObjectOutputStream objOutputStream = new ObjectOutputStream(
				byteArrayOutputStream);
		objOutputStream.writeObject(obj);
		return byteArrayOutputStream.toByteArray();
	}

	/**
	 * 获取本地文件对象
	 * 
	 * @param cacheFile
	 * @return Object
	 */
	public Object read_Data(String cacheFile) {
		// A missing file, an unreadable one and one that cannot be deserialized all come back as
		// null, so callers cannot tell them apart.
		File file = new File(cachePath + cacheFile);
		byte[] _byte = getBytesFromFile(file);
		if (_byte == null) {
			return null;
		} else {
			return getObjectFromBytes(_byte);
		}
	}

	/**
	 * 存本地文件
	 * 
	 * @param obj
	 * @return -1文件创建失败，0文件创建成功
	 */
	public int write_Data(Serializable obj, String filepath) {
		// 0 only means serialization succeeded; failures while writing the file are printed inside
		// getFileFromBytes and still return 0.
		try {
			byte[] _byte = getBytesFromObject(obj);
			if (_byte == null) {
				return -1;
			} else {
				getFileFromBytes(_byte, filepath);
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Same flow as LoadData, but the chosen stream is stored in _web.inputStream and _web itself
	 * is posted as message.obj, with no arg2 set.
	 */
	public void LoadWebData(String cacheFile, String url, int what, int _save,
			webapp_main _web, Handler _uiHandler) {
		// Copies the arguments into finals so the anonymous Runnable can capture them.
		final String cacheFileFinal = cacheFile;
		final int _save_final = _save;
		final webapp_main _wabapp_main = _web;
		final String urlFinal = url;
		final int whatFinal = what;
		final Handler _uiHandlerFinal = _uiHandler;
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}

		executorService.submit(new Runnable() {

			@Override
			public void run() {

				InputStream inputStream = null;
				String _ver = ""; // 本地版本
				// arg1 defaults to 0, so an IOException before a branch sets it makes the handler
				// see arg1 0 with a null stream.
				Message message = new Message();
				if ((_save_final == 1) && (cachePath != null)) {
					File file = new File(cachePath + cacheFileFinal);
					ByteArrayOutputStream baos_1 = null;
					try {
						if (file.exists()) {
							baos_1 = GetSourceToByteArrayOutputStream(new FileInputStream(
									file));
							// The cached copy's ver is sent with the request and later compared
							// with the fresh one.
							_ver = Get_Ver(new ByteArrayInputStream(baos_1
									.toByteArray()));
						}
						ByteArrayOutputStream baos_2 = GetSourceToByteArrayOutputStream(
								urlFinal, _ver);
						String ver = Get_Ver(new ByteArrayInputStream(baos_2
								.toByteArray()));
						// Example: cached ver "3" and fresh ver "4" take this branch and overwrite
						// the cache; "3" on both sides (case ignored) takes the else branch and
						// delivers the cached bytes; fresh data that fails to parse gives ver null
						// and is treated as new.
						if (ver == null || baos_1 == null || !ver.equalsIgnoreCase(_ver)) {
							// 表示已更新
							message.arg1 = 1;
							inputStream = new ByteArrayInputStream(baos_2
									.toByteArray());
							if ((cachePath != null) && (_save_final == 1)) {
								// A separate ByteArrayInputStream is built, so writing the file
								// does not consume the stream handed to the handler.
								saveFile(
										cachePath,
										new ByteArrayInputStream(baos_2
												.toByteArray()), cacheFileFinal);
							}
						} else {
							message.arg1 = 0;
							if (baos_1 != null) {
								inputStream = new ByteArrayInputStream(baos_1
										.toByteArray());
							}

						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// 如果不需要缓存
					try {
						message.arg1 = 1;
						// With caching off, _ver stays empty, so the request carries "ver=" with
						// no value.
						ByteArrayOutputStream baos_1 = GetSourceToByteArrayOutputStream(
								urlFinal, _ver);
						inputStream = new ByteArrayInputStream(
								baos_1.toByteArray());
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				// _web is filled in on the worker thread; the Handler then delivers the message on
				// its own looper.
				_wabapp_main.inputStream = inputStream;
				message.what = whatFinal;
				message.obj = _wabapp_main;
				_uiHandlerFinal.sendMessage(message);
			}
		});

	}

	/**
	 * Runs on the shared pool with the same version rule as LoadWebData, then posts the chosen
	 * stream itself as obj and the caller's _param as arg2.
	 */
	private void LoadData(String cacheFile, String url, int what, int _save,
			int _param, Handler _uiHandler) {
		final String cacheFileFinal = cacheFile;
		final int _save_final = _save;
		final int whatFinal = what;
		final int _param_final = _param;
		final String urlFinal = url;
		final Handler _uiHandlerFinal = _uiHandler;
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				InputStream inputStream = null;
				String _ver = ""; // 本地版本
				Message message = new Message();
				if ((_save_final == 1) && (cachePath != null)) {
					File file = new File(cachePath + cacheFileFinal);
					ByteArrayOutputStream baos_1 = null;
					try {
						if (file.exists()) {
							baos_1 = GetSourceToByteArrayOutputStream(new FileInputStream(
									file));
							_ver = Get_Ver(new ByteArrayInputStream(baos_1
									.toByteArray()));
						}

						ByteArrayOutputStream baos_2 = GetSourceToByteArrayOutputStream(
								urlFinal, _ver);
						String ver = Get_Ver(new ByteArrayInputStream(baos_2
								.toByteArray()));
						if (ver == null || baos_1 == null || !ver.equalsIgnoreCase(_ver)) {
							// 表示已更新
							message.arg1 = 1;
							inputStream = new ByteArrayInputStream(baos_2
									.toByteArray());
							if ((cachePath != null) && (_save_final == 1)) {
								saveFile(
										cachePath,
										new ByteArrayInputStream(baos_2
												.toByteArray()), cacheFileFinal);
							}
						} else {
							message.arg1 = 0;
							if (baos_1 != null) {
								inputStream = new ByteArrayInputStream(baos_1
										.toByteArray());
							}

						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// 如果不需要缓存
					try {
						message.arg1 = 1;
						ByteArrayOutputStream baos_1 = GetSourceToByteArrayOutputStream(
								urlFinal, _ver);
						inputStream = new ByteArrayInputStream(
								baos_1.toByteArray());
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				// arg2 echoes _param, for example a position passed to Get_File, so the handler
				// can match the result to its request.
				message.arg2 = _param_final;
				message.what = whatFinal;
				message.obj = inputStream;
				_uiHandlerFinal.sendMessage(message);
			}
		});
	}

	/**
	 * Encodes the string as UTF-8; a null string throws.
	 */
	public InputStream StringTOInputStream(String in) throws Exception {
		ByteArrayInputStream is = new ByteArrayInputStream(in.getBytes("UTF-8"));
		return is;
	}

	public String Get_Cache_FileName(String _s) {
		String str = _s.replace("\\", "/");
		String _ur = str.substring(str.lastIndexOf("/") + 1);
		String filePath = md5.get32MD5(_ur);
		return filePath;
	}

	/**
	 * image 加载图片
	 * 
	 * @param save
	 *            是否缓存
	 * @param _uiHandler
	 *            handle
	 */
	public void Get_File(String url, int save, Handler _uiHandler) {
		String cacheFile = Get_Cache_FileName(url);
		// 500 is used as the message what for these image loads; -1 is passed as _param and so
		// comes back as arg2.
		Get_File(cacheFile, url, 500, save, -1, _uiHandler);
	}

	/**
	 * image 加载图片
	 * 
	 * @param save
	 *            是否缓存
	 * @param _uiHandler
	 *            handle
	 * @param param
	 *            位置
	 */
	public void Get_File(String url, int save, int param, Handler _uiHandler) {
		String cacheFile = Get_Cache_FileName(url);
		Get_File(cacheFile, url, 500, save, param, _uiHandler);
	}

	/**
	 * 取数据和文件
	 * 
	 * @param cacheFile
	 *            缓存文件名
	 * @param save
	 *            是否缓存
	 * @param _uiHandler
	 *            handle对象
	 */
	public void Get_File(String cacheFile, String url, int save,
			Handler _uiHandler) {
		Get_File(cacheFile, url, 500, save, -1, _uiHandler);
	}

	/**
	 * 取数据和文件
	 * 
	 * @param cacheFile
	 *            缓存文件名
	 * @param url
	 *            url地址
	 * @param _save
	 *            是否缓存
	 * @param _uiHandler
	 *            handle对象
	 */

	public void Get_File(String cacheFile, String url, int what, int _save,
			int _param, Handler _uiHandler) {
		InputStream inputStream = null;
		// Online requests run on the thread pool and answer later; offline requests answer at
		// once, on the calling thread.
		if (BaseTools.isConnect(context)) {
			// 网络连接
			LoadData(cacheFile, url, what, _save, _param, _uiHandler);
		} else {
			// 无网络连接
			if ((_save == 1) && (cachePath != null)) {
				File file = new File(cachePath + cacheFile);
				if (file.exists()) {
					try {
						// The offline stream reads the cache file directly, unlike the in-memory
						// streams of the online path; it stays null when caching is off or the
						// file is absent.
						inputStream = new FileInputStream(file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}

			}
			Message message = new Message();
			message.what = what;
			// -1 tells the handler that the result came from the offline path.
			message.arg1 = -1;
			message.arg2 = _param;
			message.obj = inputStream;
			_uiHandler.sendMessage(message);
		}
	}

	/**
	 * Drains the stream into memory in 1024-byte chunks; closing a ByteArrayOutputStream has no
	 * effect, so toByteArray still works afterwards.
	 */
	private ByteArrayOutputStream GetSourceToByteArrayOutputStream(
			InputStream ins) throws IOException {
		int len = -1;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		while ((len = ins.read(buffer)) > -1) {
			baos.write(buffer, 0, len);
		}
		baos.flush();
		baos.close();
		return baos;
	}

	private ByteArrayOutputStream GetSourceToByteArrayOutputStream(String _s,
			String _ver) throws IOException {
		String urlString;
		if (_s.indexOf("?") == -1) {
			urlString = _s + "?ver=" + _ver + "&rn=" + Math.random() + "&sn="
					+ version_xmlHandle._version_main.uuID + "&userID="
					+ BaseTools.GetVal("userid");
		} else

		{
			urlString = _s + "&ver=" + _ver + "&rn=" + Math.random() + "&sn="
					+ version_xmlHandle._version_main.uuID + "&userID="
					+ BaseTools.GetVal("userid");
		}
		// A connection or read failure throws IOException, which the load methods catch.
		URL sourceURL = new URL(urlString);
		InputStream ins = sourceURL.openStream();
		Log.v("URL", urlString);
		int len = -1;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		while ((len = ins.read(buffer)) > -1) {
			baos.write(buffer, 0, len);
		}
		baos.flush();
		baos.close();
		return baos;
	}

	/**
	 * Creates the directory if needed and deletes any existing file before writing it anew;
	 * exceptions raised while writing are only printed.
	 */
	private void saveFile(String cachePath, InputStream ins, String fileName)
			throws IOException {
		File fileDir = new File(cachePath);// 存放
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		File file = new File(cachePath + fileName);
		if (file.exists()) {
			file.delete();
		}
		OutputStream os;
		BufferedOutputStream bos;

		try {
			os = new FileOutputStream(file);
			bos = new BufferedOutputStream(os);
			byte[] buffer = new byte[8192];
			int count = 0;
			while ((count = ins.read(buffer, 0, buffer.length)) != -1) {
				bos.write(buffer, 0, count);
			}
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得XML中的ver版本
	 * 
	 * @param inStream
	 * @return ver属性值
	 */
	private String Get_Ver(InputStream inStream) {
		// Returns the root element's ver attribute, an empty string when the root has none, or
		// null when parsing fails; the load methods treat null as changed data.
		String version = null;
		Document dom = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 不解析外部实体
		try {
			// Turns off external general and parameter entities; a parser that rejects these
			// features is used with its defaults.
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			factory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
		} catch (ParserConfigurationException e) {
		}
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			dom = builder.parse(inStream);
			Element root = dom.getDocumentElement();
			if (root.getAttribute("ver") != null) {
				if (root.hasAttribute("ver"))
					version = root.getAttribute("ver");
				else
					version = "";
				inStream.close();
			} else {
				version = null;
				inStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			version = null;
		}
		return version;
	}

}
