/*
 * Turns strings into Base64 text of their gzip-compressed bytes and back. Both directions use the
 * platform default charset, so a string is restored faithfully only when compress and decompress
 * run under the same default. Empty input is returned as is, and errors are logged and produce
 * null.
 */
package cn.uc.gamesdk.util;

import cn.uc.gamesdk.log.Logger;
import cn.uc.gamesdk.security.Base64Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 使用gzip压缩字符串.
 */
public class GzipUtil {
    private static final String TAG = "ZipUtil";
    
    /**
     * 压缩字符串
     * @param str 原字符串
     * @return 压缩后经Base64编码的字符串，出错时为null
     */
    public static String compress(String str){
        // Inputs that StringUtil.isEmpty accepts are returned unchanged rather than encoded.
        if (StringUtil.isEmpty(str)){
            return str;
        }
        String encodeStr = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try{
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(str.getBytes());
            // The gzip stream must be closed before the buffer is read, because close writes the
            // remaining deflate data and the gzip trailer.
            gzip.close();
            encodeStr = Base64Util.encode(out.toByteArray());
            out.close();
        }catch (IOException e){
            e.printStackTrace();
            Logger.error(TAG, "compress", "unknown error", e.getMessage(), e);
        }
        return encodeStr;
    }
    /**
     * 解压字符串
     * @param str Base64编码的压缩数据
     * @return 解压后的字符串，出错时为null
     * @throws IOException 
     */
    public static String decompress(String str) throws IOException{
        if(str==null || str.length()==0){
            return str;
        }
        String defineStr = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try{
            ByteArrayInputStream in = new ByteArrayInputStream(Base64Util.decode(str));
            GZIPInputStream gunzip = new GZIPInputStream(in);  
            byte[] buffer = new byte[256];
            int n;
            // read returns -1 only at the end of the stream, so the loop copies up to 256 bytes
            // per pass until then.
            while ((n= gunzip.read(buffer))>=0){ 
                out.write(buffer, 0, n);
            }
            gunzip.close();
            defineStr=out.toString(); //使用默认字符编码
        }catch (Exception e){
            e.printStackTrace();
            Logger.error(TAG, "compress", "unknown error", e.getMessage(), e);
        }
        return defineStr;
    }

}
