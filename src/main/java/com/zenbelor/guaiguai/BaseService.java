/*
 * Sets up app-wide services at startup: the toast helper, constants and database, then the
 * Universal Image Loader, then the shared OSS client, in the order initBaseService calls them. The
 * image loader gets a downloader that turns URIs without a slash into OSS download URLs before
 * handing them to the stock downloader. The OSS client gets temporary credentials from an
 * StsTokenGetter. That getter reuses a token cached through AccountManager until
 * Constant.OSS_TOKEN_INTERVAL has passed since it was fetched, and otherwise asks the server
 * through DataManager. getOSSToken runs the same fetch-and-cache step on demand, whatever the
 * cached time.
 */
package com.zenbelor.guaiguai;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.StsTokenGetter;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.DataManager;
import com.zenbelor.guaiguai.business.db.DBHelper;
import com.zenbelor.guaiguai.business.model.DataResult;
import com.zenbelor.guaiguai.business.model.OSSToken;
import com.zenbelor.guaiguai.business.upload.UploadUtils;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.utils.Des;
import com.zenbelor.guaiguai.utils.ToastUtil;

import java.io.IOException;
import java.io.InputStream;

public class BaseService {

    /**
     * Shared OSS client, obtained when the class loads; initOSS sets its host, ACL,
     * authentication, token getter and client configuration.
     */
    public static OSSService ossService = OSSServiceProvider.getService();

    /**
     * Each step sets process-wide static state: ToastUtil, Constant, the DBHelper singleton, the
     * ImageLoader singleton and ossService.
     */
    public static void initBaseService(Context context) {
        initOthers(context);
        initImageLoader(context);
        initOSS(context);
    }

    private static void initIMEngine(Context context) {
    }

    private static void initOthers(Context context) {
        ToastUtil.init(context);
        
        Constant.init();
        
        DBHelper.getInstance().init(context);
    }

    /**
     * Stock downloader that the custom ImageDownloader delegates to; it is assigned here before
     * the configuration that uses it is built.
     */
    static ImageDownloader mDefaultDownloader;

    public static void initImageLoader(Context context) {
        mDefaultDownloader = new BaseImageDownloader(context);
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // NORM_PRIORITY is 5, so loader threads run at priority 3, below normal.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.memoryCache(new WeakMemoryCache());
		config.memoryCacheSizePercentage(5);
		// Keeps only one decoded size per image URI in the memory cache.
		config.denyCacheImageMultipleSizesInMemory();
		// Wraps the stock downloader so images can be requested by bare OSS object name as well as
		// by full URI.
		config.imageDownloader(new ImageDownloader() {
			@Override
			public InputStream getStream(String imageUri, Object extra) throws IOException {
				// 不含路径的视为OSS对象名，转换为下载地址
				if (!imageUri.contains("/")) {
					imageUri = UploadUtils.getDownloadUrl(imageUri);
				}
				return mDefaultDownloader.getStream(imageUri, extra);
			}
		});
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 1024 * 1024 * 200 = 209,715,200 bytes of disk cache, with file names hashed by
        // Md5FileNameGenerator.
        config.diskCacheSize(1024 * 1024 * 200); // 200 Mb
        // LIFO makes the most recently requested image load first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * OSS初始化
     */
    private static void initOSS(Context context) {
        // 传入上下文
        ossService.setApplicationContext(context);
        // 选择OSS所在区域的域名
        ossService.setGlobalDefaultHostId("oss-cn-shenzhen.aliyuncs.com");
        // 存储空间的ACL, 默认使用Private
        ossService.setGlobalDefaultACL(AccessControlList.PRIVATE);
        // 设置认证模式
        ossService.setAuthenticationType(AuthenticationType.FEDERATION_TOKEN);
        // The OSS SDK calls this getter for credentials; it returns either a cached token or a
        // freshly fetched one.
        ossService.setGlobalDefaultStsTokenGetter(new StsTokenGetter() {

			@Override
			public OSSFederationToken getFederationToken() {
				long localTime = AccountManager.getOSSTokenTime();
				String localToken = AccountManager.getOSSToken();
				// 如果本地时间与当前时间的差大于20分钟，去服务器获取token
				long currTime = System.currentTimeMillis();
				
				OSSFederationToken ossToken = new OSSFederationToken();
				// When no time is stored, getOSSTokenTime returns 0, so the difference is the
				// whole current epoch time and a fetch always happens.
				if (currTime - localTime >= Constant.OSS_TOKEN_INTERVAL) {

					String userToken = AccountManager.getToken();
					DataResult<OSSToken> result = DataManager.getOSSToken(userToken);
					// On a non-OK status, the returned token has no fields set and nothing is
					// cached.
					if (result.mStatus == Constant.CODE_SERVER_OK) {
						OSSToken data = result.mData;
						ossToken.setTempAk(Des.decryptDES(data.accessKeyId));// 鉴权
																				// accessKeyId
						ossToken.setTempSk(Des.decryptDES(data.accessKeySecret)); // 鉴权
																					// accessKeySecret
						ossToken.setExpiration(data.expiration);
						ossToken.setSecurityToken(Des.decryptDES(data.securityToken)); // 安全令牌
																						// securityToken
						AccountManager.saveOSSToken(ossToken.getTempAK() + "=_=" + ossToken.getTempSK() + "=_="
								+ ossToken.getExpiration() + "=_=" + ossToken.getSecurityToken());
						// The saved time is taken before the request, so the interval counts from
						// the start of the fetch. The cache string joins access key, secret,
						// expiration and security token with "=_=" in that order, and the else
						// branch splits on the same order.
						AccountManager.saveOSSTokenTime(currTime);
					}
				} else {
					// Rebuilds the four fields from the "=_=" string; the expiration is parsed
					// back from its decimal text.
					String[] temp = localToken.split("=_=");
					ossToken.setTempAk(temp[0]);
					ossToken.setTempSk(temp[1]);
					ossToken.setExpiration(Long.parseLong(temp[2]));
					ossToken.setSecurityToken(temp[3]);
					if (ossToken.getExpiration() < currTime) {
						// 过期
					}
				}
				return ossToken;
			}
        	
        });
        // 设置标准时间，单位为秒
        ossService.setCustomStandardTimeWithEpochSec(System.currentTimeMillis() / 1000);
        // 客户端配置
        ClientConfiguration conf = new ClientConfiguration();
        // 20-second connect and socket timeouts and at most 50 connections.
        conf.setConnectTimeout(20 * 1000);
        conf.setSocketTimeout(20 * 1000);
        conf.setMaxConnections(50);
        ossService.setClientConfiguration(conf);
    }
    
    /**
     * 加载OSSToken
     */
    public static void getOSSToken() {
        // Fetches without checking the cached time and writes the same format and time as the
        // getter, so the getter's cache branch can read it; nothing is returned.
        long currTime = System.currentTimeMillis();
		OSSFederationToken ossToken = new OSSFederationToken();
		String userToken = AccountManager.getToken();
		DataResult<OSSToken> result = DataManager.getOSSToken(userToken);
		if (result.mStatus == Constant.CODE_SERVER_OK) {
			OSSToken data = result.mData;
			ossToken.setTempAk(Des.decryptDES(data.accessKeyId));// 鉴权
																	// accessKeyId
			ossToken.setTempSk(Des.decryptDES(data.accessKeySecret)); // 鉴权
																		// accessKeySecret
			ossToken.setExpiration(data.expiration);
			ossToken.setSecurityToken(Des.decryptDES(data.securityToken)); // 安全令牌
																			// securityToken
			AccountManager.saveOSSToken(ossToken.getTempAK() + "=_=" + ossToken.getTempSK() + "=_="
					+ ossToken.getExpiration() + "=_=" + ossToken.getSecurityToken());
			AccountManager.saveOSSTokenTime(currTime);
		}
    }
}
