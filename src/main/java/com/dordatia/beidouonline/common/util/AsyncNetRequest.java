/*
 * Sends one HTTP GET or POST on a new thread and reports back through ResponseCallback. The client
 * uses Session's static cookie store. After a 200 response that has cookies, Session's store is
 * replaced and saved through CookieDao. handleResult runs on the worker thread; a Handler message
 * then runs refreshView or requestFail on the thread that called sendRequest. setUrl must be
 * called before sendRequest.
 */
package com.dordatia.beidouonline.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dordatia.beidouonline.common.entity.Session;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AsyncNetRequest {

	
    // HTTP Method
    public static final String HTTP_METHOD_POST = "POST";
    public static final String HTTP_METHOD_GET = "GET";
    
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAIL = 1;
    public static final int STATUS_EXCEPTION = 2;
    
    
    private String url;									//发送请求的网址
    private String methodType = HTTP_METHOD_GET;		//执行请求的类型
    private Context context;
    
    
    
    public AsyncNetRequest(Context context){
    	this.context = context;
    }
    
    public void setUrl(String url){
        this.url = url;
        // Only spaces are escaped: "a b" becomes "a%20b". A null url throws here.
        this.url=this.url.replaceAll(" ", "%20");
    }
    
    public void setMethodType(String methodType){
        this.methodType = methodType;
    }
	  
    /**
     * Message codes the worker thread posts to the handler, separate from the public STATUS
     * constants.
     */
    private final int REQUEST_SUCCESS = 0;
    private final int REQUEST_FAIL = 1;
    
    /**
     * 接口开放用于异步请求回调
     */
    public interface ResponseCallback{
    	
    	public void handleResult(String result);
    	
    	public void refreshView();
    	
    	public void requestFail();
    }
    
    /**
     * 发送请求
     * 1.判断方法类型
     * 2.返回值
     * 3.回调
     */
    public void sendRequest(final List<NameValuePair> params,final ResponseCallback callback){
    	/*方便测试*/
    	Log.e("Request--URL", url);
    	Log.e("Request--Method", methodType);
    	Log.e("Request--Params", params==null?"null":params.toString());
    	
        // The no-argument Handler binds to the calling thread's Looper, so sendRequest must be
        // called from a thread that has one, such as the main thread.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                	case REQUEST_SUCCESS:
                	   callback.refreshView();
                	  break;
                	case REQUEST_FAIL:
                	   callback.requestFail();
                	  break;
                }
            }
        };
        
        new Thread(){
        	@Override
        	public void run() {
        		try {
					// A new client is built for each request. Any cookies it receives go into the
					// shared store when that store is attached.
					HttpClient hc = new DefaultHttpClient();
					
					//初始化Session中的CookieStore
					if(Session.cookieStore != null)
						((DefaultHttpClient)hc).setCookieStore(Session.cookieStore);
					
					HttpResponse response = null;
					// Any method string other than exactly "POST" is sent as GET.
					if(methodType.equals(HTTP_METHOD_POST)) {
						HttpPost hp = new HttpPost(url);
						
						if(params != null){
							// Params become a UTF-8 form body. A null list sends a POST without a
							// body. On GET, params are only logged, so any query must already be
							// in url.
							UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, "UTF-8");
							hp.setEntity(formEntity);
						}
						
						response = hc.execute(hp);
					} else {
						HttpGet hg = new HttpGet(url);
						response = hc.execute(hg);
					}
					
                    // Only status 200 counts as success; every other code, including other 2xx
                    // codes, goes to requestFail.
                    if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                        String result = EntityUtils.toString(response.getEntity());
                        
                        //保存CookieStore到Session中
                        CookieStore cookieStore = ((DefaultHttpClient)hc).getCookieStore();
                        // An empty store leaves the previous Session store in place. When the
                        // client was given Session's store, this is the same object, and saving
                        // rewrites the table from it.
                        if(cookieStore.getCookies().size() != 0){
                        	Session.cookieStore = cookieStore;
                        	Session.saveCookieStore(context, cookieStore);
                        }
                        Log.e("请求cookie", String.valueOf(((DefaultHttpClient)hc).getCookieStore().getCookies().size()));
                        
                        if(result != null){
                        	Log.e("Request--Result", result==null?"":result);
	                    	// handleResult finishes before the success message is posted, so
	                    	// refreshView sees what it stored. If handleResult throws, the catch
	                    	// below sends only the failure message.
	                    	callback.handleResult(result);
	        		    	handler.sendEmptyMessage(REQUEST_SUCCESS);
                        }else{
                        	Log.e("Request--NullResult","响应为空");
        		    		handler.sendEmptyMessage(REQUEST_FAIL);
                        }
                    } else {
    		    		String errorCode = String.valueOf(response.getStatusLine().getStatusCode());
    		    		
    		    		Log.e("Request--ErrorCode",errorCode);
    		    		
    		    		handler.sendEmptyMessage(REQUEST_FAIL);
                    }
                    hc.getConnectionManager().shutdown();
				} catch (Exception e) {
					Log.e("Request--Error","请求时出现异常"+e.getMessage());
					e.printStackTrace();
					handler.sendEmptyMessage(REQUEST_FAIL);
				} 
        	}
        }.start();
    }

}
