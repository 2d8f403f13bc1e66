/*
 * Static helpers shared across the app: explicit-intent navigation, picture preparation for
 * upload, image display through Universal Image Loader, handler messages, broadcasts, package
 * lookups, default avatar choice and list state selection. The picture methods share one pipeline.
 * A bounds-only decode reads the size, a sampled decode follows, then the upload variants write a
 * JPEG into Constant.APP_IMAGE_DIR under a name built from the current time in milliseconds. The
 * class holds no state of its own. Several methods fetch the application context from
 * MainApplication.getInstance(), so they need no caller context but depend on that instance
 * existing.
 */
package com.zenbelor.guaiguai.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenbelor.guaiguai.MainApplication;
import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.view.DataView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Utils {

	/**
	 * Starts pageClass from context, copying the bundle's extras only when a bundle is given.
	 * Finishing happens after startActivity, so with needToFinish true the caller leaves the back
	 * stack while the new page opens.
	 */
	public static void gotoActivity(Activity context, Class pageClass,
			Bundle bundle, boolean needToFinish) {
		Intent intent = new Intent();
		intent.setClass(context, pageClass);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
		if (needToFinish) {
			context.finish();
		}
	}

	/**
	 * Keeps the calling activity alive by delegating with needToFinish false.
	 */
	public static void gotoActivity(Activity context, Class pageClass,
			Bundle bundle) {
		gotoActivity(context, pageClass, bundle, false);
	}

	/**
	 * Hashes the UTF-8 bytes of the input and renders the 16-byte digest as 32 lowercase hex
	 * characters. A null input fails at getBytes with NullPointerException.
	 */
	public static String md5(final String toEncrypt) {
		final byte[] digest;
		try {
			digest = MessageDigest.getInstance("MD5").digest(toEncrypt.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
		final StringBuilder hexString = new StringBuilder(digest.length * 2);
		for (final byte aDigest : digest) {
			// Integer.toHexString drops leading zeros, so 0x0a would print as "a". The padding
			// zero keeps every byte at two characters ("0a").
			if ((aDigest & 0xFF) < 0x10) {
				hexString.append("0");
			}
			// Masking with 0xFF maps a negative byte to 0..255, so -1 prints "ff" rather than
			// "ffffffff".
			hexString.append(Integer.toHexString(aDigest & 0xFF));
		}
		return hexString.toString();
	}

	/**
	 * Uses the application context. A missing connectivity service and a missing active network
	 * both count as offline.
	 */
	public static boolean haveInternet() {
		boolean result = true;
		Context context = MainApplication.getInstance();
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = null;
		if (connectivityManager != null) {
			info = connectivityManager.getActiveNetworkInfo();
		}
		if (info == null || !info.isConnected()) {
			result = false;
		} else if (info.isRoaming()) {
			// roaming connections are treated as connected
		}
		return result;
	}

	public static int getScreenWidth(Context context) {
		// Raw pixel count from the context's display metrics, with no density scaling.
		int width = context.getResources().getDisplayMetrics().widthPixels;
		return width;
	}

	public static int getScreenHeight(Context context) {
		int height = context.getResources().getDisplayMetrics().heightPixels;
		return height;
	}

	/**
	 * 创建上传用的图片，压缩
	 * 
	 * @return 生成的图片路径，失败时为空字符串
	 */
	public static String createUploadPic(final Context context,
			final Uri toUri, int screenWidth) {
		String result = "";
		String path = toUri.getPath();
		// The first decode only fills outWidth and outHeight without allocating pixels, so the
		// sample size is known before the real decode.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		Bitmap bitmap = null;
		// The content stream is opened twice because the bounds decode consumes it. Any scheme
		// other than "content" is read as a plain file through getPath().
		if (toUri.getScheme().equals("content")) {
			try {
				InputStream is = context.getContentResolver()
						.openInputStream(toUri);
				BitmapFactory.decodeStream(is, null, opts);
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			BitmapFactory.decodeFile(path, opts);
		}
		int outWidth = opts.outWidth;
		int outHeight = opts.outHeight;
		// Integer division by 1080, e.g. width 4000 gives 3, so the decode is subsampled. Widths
		// below 2160 give 0 or 1 and decode at full size. A failed bounds decode leaves outWidth
		// at -1, which also skips sampling.
		int be = outWidth / 1080;
		// Must be cleared, or the second decode would again return no pixels.
		opts.inJustDecodeBounds = false;
		if(be>1){
			opts.inSampleSize = be;
		}
		FileUtils.createDir(Constant.APP_IMAGE_DIR);
		String temp = System.currentTimeMillis() + ".jpg" + Constant.PIC_SUFFIX;
		String s = Constant.APP_IMAGE_DIR + temp;
		if (toUri.getScheme().equals("content")) {
			try {
				InputStream is = context.getContentResolver()
						.openInputStream(toUri);
				bitmap = BitmapFactory.decodeStream(is, null, opts);
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			bitmap = BitmapFactory.decodeFile(path, opts);
		}
		// Null here means the stream could not be opened or the data did not decode.
		if (bitmap == null) {
			return result;
		}
		try {
			// JPEG quality 80. The result stays "" when the picture cannot be decoded, compression
			// reports failure or the output file cannot be written.
			FileOutputStream out = new FileOutputStream(s);
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
				result = s;
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Takes a file path or a content string. It reads the EXIF orientation and, when the decoded
	 * width exceeds maxSize, redraws the picture scaled to maxSize wide and turned upright before
	 * writing it at JPEG quality 90.
	 */
	public static String createUploadPic(final Context context, String filePath, int maxSize) {
		if(!TextUtils.isEmpty(filePath)){
			String result = "";
			Uri toUri = Uri.parse(filePath);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			Bitmap bitmap = null;
			// The "content" prefix of the raw string picks the ContentResolver route. Everything
			// else is passed to decodeFile as a path.
			if (filePath.startsWith("content")) {
				try {
					InputStream is = context.getContentResolver()
							.openInputStream(toUri);
					BitmapFactory.decodeStream(is, null, opts);
					is.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				BitmapFactory.decodeFile(filePath, opts);
			}
			int outWidth = opts.outWidth;
			int outHeight = opts.outHeight;
			// For positive widths this truncates like integer division: 3000 / 1080.0 = 2.77
			// becomes 2.
			int be = (int) (outWidth / 1080.0f);
			opts.inJustDecodeBounds = false;
			if(be>1){
				opts.inSampleSize = be;
			}
			int degree = 0;
			if(!TextUtils.isEmpty(filePath)){
				try {
					// If the EXIF data cannot be read, the exception is caught and degree stays 0,
					// so no rotation is applied.
					ExifInterface exifInterface = new ExifInterface(filePath);
					// the orientation code becomes the angle the picture is turned by; any other
					// code turns it by none
					degree = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);
					switch (degree) {
					case ExifInterface.ORIENTATION_ROTATE_180:
						degree = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_90:
						degree = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						degree = 270;
						break;
					default:
						degree = 0;
						break;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			FileUtils.createDir(Constant.APP_IMAGE_DIR);
			String temp = System.currentTimeMillis() + ".jpg" + Constant.PIC_SUFFIX;
			String s = Constant.APP_IMAGE_DIR + temp;
			if (filePath.startsWith("content")) {
				try {
					InputStream is = context.getContentResolver()
							.openInputStream(toUri);
					bitmap = BitmapFactory.decodeStream(is, null, opts);
					is.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				bitmap = BitmapFactory.decodeFile(filePath, opts);
			}
			if (bitmap == null) {
				return result;
			}
			try {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				Bitmap rBitmap = bitmap;
				// Scaling and rotation happen only in this branch. A decoded width of maxSize or
				// less is written exactly as decoded.
				if(width > maxSize){
					// Example: decoded 2000x1500 with maxSize 1000 gives scale 0.5, w = 1000 and h
					// = 750.
					float scaleWidth = ((float) maxSize) / width;
					float scaleHeight = scaleWidth;
					int w = maxSize;
					int h = (int)(height * scaleWidth);
					// a quarter turn swaps the sides of the result
					boolean quarter = degree % 180 != 0;
					rBitmap = Bitmap.createBitmap(quarter ? h : w, quarter ? w : h, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(rBitmap);
					Paint paint = new Paint();
					paint.setAntiAlias(true);
					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);
					// The scaled picture turns about its own centre (w/2, h/2), so for 180 degrees
					// it still fills the same w x h box.
					matrix.postRotate(degree, w / 2f, h / 2f);
					if (quarter) {
						// After a 90-degree turn of a 1000x750 picture, the box spans x 125..875
						// and y -125..875. Shifting by ((h-w)/2, (w-h)/2) = (-125, 125) moves it
						// to 0..750 by 0..1000, exactly the 750x1000 target.
						matrix.postTranslate((h - w) / 2f, (w - h) / 2f);
					}
					canvas.drawBitmap(bitmap, matrix, paint);
					// The source is freed once drawn because only rBitmap is written. Without
					// scaling, rBitmap is the source itself and is kept.
					bitmap.recycle();
				}
				FileOutputStream out = new FileOutputStream(s);
				if (rBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
					result = s;
				}
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The caller gets the written path, or "" when decoding or writing failed. An empty
			// input is returned unchanged.
			filePath = result;
		}
		return filePath;
	}
	
	/**
	 * 创建视频封面用的图片，压缩
	 * 
	 * @return 解码后的图片
	 */
	public static Bitmap createCover(final Context context, final Uri toUri, int screenWidth) {
		// Uses the same two-pass, width-over-1080 sampling as the upload variant, but hands back
		// the decoded bitmap instead of writing a file. The result is null when the picture cannot
		// be read.
		String path = toUri.getPath();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		Bitmap bitmap = null;
		if (toUri.getScheme().equals("content")) {
			try {
				InputStream is = context.getContentResolver()
						.openInputStream(toUri);
				BitmapFactory.decodeStream(is, null, opts);
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			BitmapFactory.decodeFile(path, opts);
		}
		int outWidth = opts.outWidth;
		int outHeight = opts.outHeight;
		int be = outWidth / 1080;
		opts.inJustDecodeBounds = false;
		if(be>1){
			opts.inSampleSize = be;
		}
		FileUtils.createDir(Constant.APP_IMAGE_DIR);
		String temp = System.currentTimeMillis() + ".jpg" + Constant.PIC_SUFFIX;
		String s = Constant.APP_IMAGE_DIR + temp;
		if (toUri.getScheme().equals("content")) {
			try {
				InputStream is = context.getContentResolver()
						.openInputStream(toUri);
				bitmap = BitmapFactory.decodeStream(is, null, opts);
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			bitmap = BitmapFactory.decodeFile(path, opts);
		}
		return bitmap;
	}
	
	/**
	 * Samples against maxSize instead of 1080, e.g. width 3000 with maxSize 720 gives 4.16,
	 * truncated to 4. Like the Uri form, it returns the bitmap (possibly null) and writes nothing.
	 */
	public static Bitmap createCover(final Context context, String filePath, int maxSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		Bitmap bitmap = null;
		Uri toUri = Uri.parse(filePath);
		if (filePath.startsWith("content")) {
			try {
				InputStream is = context.getContentResolver()
						.openInputStream(toUri);
				BitmapFactory.decodeStream(is, null, opts);
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			BitmapFactory.decodeFile(filePath, opts);
		}
		int outWidth = opts.outWidth;
		int outHeight = opts.outHeight;
		int be = (int) (outWidth / ((float) maxSize));
		opts.inJustDecodeBounds = false;
		if(be>1){
			opts.inSampleSize = be;
		}
		FileUtils.createDir(Constant.APP_IMAGE_DIR);
		String temp = System.currentTimeMillis() + ".jpg" + Constant.PIC_SUFFIX;
		String s = Constant.APP_IMAGE_DIR + temp;
		if (filePath.startsWith("content")) {
			try {
				InputStream is = context.getContentResolver()
						.openInputStream(toUri);
				bitmap = BitmapFactory.decodeStream(is, null, opts);
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			bitmap = BitmapFactory.decodeFile(filePath, opts);
		}
		return bitmap;
	}

	/**
	 * 判断字符串是否为空
	 */
	public static boolean isStringNull(String value) {
		boolean result = false;
		// The literal text "null" counts as empty, as do null and "". No trimming is done, so "  "
		// is not empty.
		if (TextUtils.isEmpty(value) || "null".equals(value)) {
			result = true;
		}
		return result;
	}

	/** 加载默认图片 **/
	public static void displayImageDefault(String imageURL, ImageView imageView) {
		// Uses the loader's default display options, while the other display helpers pass
		// Constant.IMAGE_OPTIOIN.
		if (isStringNull(imageURL) || imageView == null) {
			return;
		}
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(imageURL, imageView);
	}

	public static void displayImage(String imageURL, ImageView imageView) {
		if (isStringNull(imageURL) || imageView == null) {
			return;
		}
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(imageURL, imageView, Constant.IMAGE_OPTIOIN);
	}

	public static void displayListImage(String imageURL, ImageView imageView,
			String style) {
		if (isStringNull(imageURL) || imageView == null) {
			return;
		}
		// The style is appended after "@!", e.g. ".../a.jpg" with style "small" becomes
		// ".../a.jpg@!small".
		imageURL = imageURL + "@!" + style;
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(imageURL, imageView, Constant.IMAGE_OPTIOIN);
	}

	/**
	 * 自动加载默认图片
	 * */
	public static void displayImage(String imageURL, ImageView imageView,
			int resId) {
		if (imageView == null) {
			return;
		}
		// The placeholder is set before the URL check, so an empty URL still shows resId. A resId
		// of 0 or below leaves the view's current image.
		if (resId > 0) {
			imageView.setImageResource(resId);
		}
		if (isStringNull(imageURL)) {
			return;
		}
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(imageURL, imageView, Constant.IMAGE_OPTIOIN);
	}

	/**
	 * 发送消息到主线程的handler当中，更新界面上的显示
	 */
	public static void sendMessage(Handler handler, int what, Object obj) {
		// A null handler drops the message silently. obtainMessage takes a Message from the shared
		// pool instead of allocating one.
		if (handler != null) {
			Message message = handler.obtainMessage(what, obj);
			handler.sendMessage(message);
		}
	}

	public static void sendMessageDelay(Handler handler, int what, Object obj,
			long delay) {
		if (handler != null) {
			Message message = handler.obtainMessage(what, obj);
			// Delivery happens delay milliseconds from now on the handler's thread.
			handler.sendMessageDelayed(message, delay);
		}
	}

	public static boolean isNumber(final String str) {
		boolean result = true;
		// Null or empty input counts as a number. After trimming, every character must be an ASCII
		// digit, so " 12 " passes while "-1" and "1.5" fail. An all-space string trims to nothing
		// and also returns true.
		if (!TextUtils.isEmpty(str)) {
			String s = str.trim();
			char[] charArray = s.toCharArray();
			for (char c : charArray) {
				if (c >= '0' && c <= '9') {

				} else {
					result = false;
					break;
				}

			}
		}
		return result;
	}

	/**
	 * 注册广播监听
	 */
	public static void registerReceiver(Context context, String action,
			BroadcastReceiver broadcastReceiver) {
		// The filter matches this single action only. The caller owns the registration and must
		// unregister the receiver on the same context.
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		context.registerReceiver(broadcastReceiver, filter);
	}

	public static void sendBroadCast(Context context, String action) {
		if (context != null) {
			// The broadcast carries only the action, with no extras. A null context sends nothing.
			Intent intent = new Intent();
			intent.setAction(action);
			context.sendBroadcast(intent);
		}
	}

	public static String getVersionName() {
		String result = "";
		Context context = MainApplication.getInstance();
		// Looks up this app's own package; the result is "" if the lookup throws
		// NameNotFoundException.
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo pi = packageManager.getPackageInfo(
					context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			result = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 跳转到选择照片的界面
	 */
	public static void gotoPhotoActivity(Activity context, Class activityClass,
			Bundle bundle) {
		// Builds the same explicit intent as gotoActivity and never finishes the caller. The
		// intent carries nothing photo-specific.
		Intent intent = new Intent();
		intent.setClass(context, activityClass);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

	/**
	 * 将content类型的图片复制到应用的图片文件夹中
	 * 
	 * @return 复制后的路径，失败时为空字符串
	 */
	public static String copyPic(Uri fromUri) {
		String result = "";
		String fromPath = fromUri.getPath();
		String scheme = fromUri.getScheme();
		Context context = MainApplication.getInstance();
		FileUtils.createDir(Constant.APP_IMAGE_DIR);
		String temp = System.currentTimeMillis() + ".jpg";
		String toPath = Constant.APP_IMAGE_DIR + temp;
		// Only content URIs are copied; any other scheme returns "" without touching the file
		// system.
		if (scheme.startsWith("content")) {
			try {
				InputStream is = context.getContentResolver().openInputStream(
						fromUri);
				FileOutputStream fout = new FileOutputStream(new File(toPath));
				byte[] buf = new byte[10 * 1024];
				int len ;
				// Copies in 10 KB chunks until read returns -1 at end of stream. The result is set
				// only after the whole copy and both closes succeed.
				while ((len = is.read(buf)) > 0) {
					fout.write(buf, 0, len);
				}
				is.close();
				fout.flush();
				fout.close();
				result = toPath;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 获取默认出生日
	 */
	public static long getDefaultBirth() {
		long result = 0;
		Date date = new Date(110, 0, 0);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		date.getTime();
		return result;
	}

	/**
	 * 跳转到对应的界面，并获取对应的数据
	 */
	public static void gotoActivityForResult(Activity context, Class pageClass,
			Bundle bundle, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(context, pageClass);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// The result returns to context's onActivityResult, tagged with requestCode.
		context.startActivityForResult(intent, requestCode);
	}

	public static String getPackageName() {
		// Lets code without a context get the package name through the application instance.
		Context context = MainApplication.getInstance();
		return context.getPackageName();
	}

	/**
	 * 根据用户类型获得默认的头像
	 */
	public static int getDefaultUserPic(int userType) {
		int result = R.mipmap.head_default_teacher_big;
		// Only userType 100 gets the kid picture; every other value gets the teacher picture.
		if (userType == Constant.USERTYPE_PARENT) {
			result = R.mipmap.head_default_kid_big;
		}
		return result;
	}

	/**
	 * 根据用户类型获得默认的头像
	 */
	public static int getDefaultUserPic(int userType, int type) {
		// Parents get kid pictures and every other user type gets teacher pictures. Type 1 picks
		// small, 2 middle and 3 big; any other type falls back to the big picture of that family.
		int result = R.mipmap.head_default_kid_big;
		if (userType == Constant.USERTYPE_PARENT) {
			switch (type) {
			case 1:
				result = R.mipmap.head_default_kid_small;
				break;
			case 2:
				result = R.mipmap.head_default_kid_middle;
				break;
			case 3:
				result = R.mipmap.head_default_kid_big;
				break;
			default:
				break;
			}

		} else {
			result = R.mipmap.head_default_teacher_big;
			switch (type) {
			case 1:
				result = R.mipmap.head_default_teacher_small;
				break;
			case 2:
				result = R.mipmap.head_default_teacher_middle;
				break;
			case 3:
				result = R.mipmap.head_default_teacher_big;
				break;
			default:
				break;
			}
		}
		return result;
	}

	/**
	 * 保存数据文件（未实现，始终返回false）
	 */
	public static boolean saveFile(final String dataContent,final String saveFilePath){
		boolean isSuccess = false;
		
		return isSuccess;
	}
	
	/**
	 * 获取当前应用的真实签名信息
	 */
	public static String getSign(Context context){
		// Scans every installed package, fetched with signatures, for Constant.PACKAGE_NAME and
		// returns the text form of its first signature. It returns null when no package matches.
		String ret = null;
		List<PackageInfo> apps = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
		for(Iterator<PackageInfo> iter = apps.iterator();iter.hasNext();){
			PackageInfo packageinfo = iter.next();
			String packageName = packageinfo.packageName;
			if(packageName.equals(Constant.PACKAGE_NAME)){
				ret = packageinfo.signatures[0].toCharsString();
				break;
			}
		}
		return ret;
	}
	
	/**
	 * 更新系统相册，使刷新的文件可以显示出来
	 */
	public static void updateSystemAlbumn(String filePath) {
		Context context = MainApplication.getInstance();
		// Constant.FILE_URI_PREX is prefixed to the path to form the URI; the scan request is then
		// broadcast from the application context.
		Uri imageUri = Uri.parse(Constant.FILE_URI_PREX + filePath);
		Intent intent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
		context.sendBroadcast(intent);
	}
	
	/**
	 * 更新视图（0：正常，2：无数据，3：加载失败）
	 */
	public static void updateDataView(boolean isSuccess,DataView dataView,
			AbstractBaseAdapter dataAdapter,SwipeRefreshLayout swipeLayout){
		// On success, a non-empty adapter shows state 0 and re-enables the swipe layout, an empty
		// one shows 2, and no adapter shows 0. On failure, state 3 appears only when the adapter
		// is missing or empty, so a failed refresh over 20 loaded rows leaves the list showing.
		// The swipe layout is never disabled here.
		if(isSuccess){
			if(dataAdapter!=null){
				int count = dataAdapter.getDataCount();
				if(count>0){
					dataView.showType(0);
					if(swipeLayout!=null){
						swipeLayout.setEnabled(true);
					}
				}else{
					dataView.showType(2);
				}
			}else{
				dataView.showType(0);
			}
		}else{
			if(dataAdapter!=null){
				int count = dataAdapter.getDataCount();
				if(count <= 0){
					dataView.showType(3);
				}
			}else{
				dataView.showType(3);
			}
		}
	}
}
