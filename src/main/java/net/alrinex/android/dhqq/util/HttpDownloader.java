/*
 * Fetches a URL over HTTP and writes the response body to a file through FileUtil, reporting the
 * outcome as an int. The codes are 0 for success, -1 for a non-200 response or missing stream, -2
 * for a malformed URL and -3 for any other I/O error. Both downfile overloads share
 * getInputStream, which turns any status other than 200 into FileNotFoundException so that case
 * ends in the -1 result. The overloads differ only in the FileUtil method used for the
 * destination, and the File overload also logs each failure branch.
 */
package net.alrinex.android.dhqq.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import net.alrinex.android.dhqq.application.AppContext;

public class HttpDownloader {

    /**
     * 根据URL下载文件，保存到SDCard
     * 
     * @param urlStr
     * @param path
     * @param fileName
     * @return 0 成功，-1 失败，-2 URL错误，-3 IO错误
     */
    public static int downfile(String urlStr, String path, String fileName) {

        // Starts at -1 so a null stream and the FileNotFoundException branch both return -1
        // without setting it.
        int state = -1;

        // FileNotFoundException and MalformedURLException are subclasses of IOException, so they
        // must be caught first; otherwise they would land in the -3 branch and the later catch
        // blocks would not compile.
        try {
            InputStream input = getInputStream(urlStr);
            if(input != null) {
                // state becomes 0 only if the write returns without throwing, so an IOException
                // during the copy still yields -3.
                FileUtil.getInstance().write2SDFromInput(path, fileName, input);
                state = 0;
            }
        }
        catch (FileNotFoundException e) {
        }
        catch (MalformedURLException e) {
            state = -2;
        }
        catch (IOException e) {
            state = -3;
        }

        return state;
    }

    /**
     * 根据URL下载文件，保存到指定目录
     * 
     * @param urlStr
     * @param dir
     * @param fileName
     * @return 0 成功，-1 失败，-2 URL错误，-3 IO错误
     */
    public static int downfile(String urlStr, File dir, String fileName) {

        int state = -1;

        try {
            InputStream input = getInputStream(urlStr);
            if (input == null) {
            	AppContext.log("下载测试", "input == null");
            }
            else {
            	// Unlike the SD-card overload, success here also requires write2DirFromInput to
            	// return a non-null File.
            	File resultFile = FileUtil.getInstance().write2DirFromInput(dir, fileName, input);
            	if(resultFile == null) {
            		AppContext.log("下载测试", "resultFile == null");
            	}else {
            		state = 0;
            	}
            }
        }
        catch (FileNotFoundException e) {
        	AppContext.log("下载测试", "FileNotFoundException");
        }
        catch (MalformedURLException e) {
        	AppContext.log("下载测试", "MalformedURLException");
        	state = -2;
        }
        catch (IOException e) {
        	AppContext.log("下载测试", "IOException");
        	e.printStackTrace();
        	state = -3;
        }

        return state;
    }
    /******** 请求网络上的内容 **********/
    private static InputStream getInputStream(String urlStr) throws FileNotFoundException, MalformedURLException, IOException {

        // A string with no recognised protocol makes this constructor throw MalformedURLException,
        // which becomes -2.
        URL url = new URL(urlStr);
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
        // getResponseCode sends the request. Only exactly 200 counts, so 204, 206 or a 404 all
        // throw FileNotFoundException and produce -1.
        if(urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            // 从网络上获取输入流
            return urlConn.getInputStream();
        }
        else {
            // 下载不成功
            throw new FileNotFoundException();
        }
    }
}
