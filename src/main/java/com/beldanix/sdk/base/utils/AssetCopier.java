/*
 * Copies a path from the app's assets into AppPaths.pageDir, keeping its relative layout.
 * copyAssets walks the asset tree, creating each folder and recursing into its children, and
 * passes each leaf to copyAsset, which streams it to a file. Every destination is pageDir with the
 * asset path appended as plain text, so pageDir must end with a separator. deleteFile removes a
 * file or a whole folder tree, depth first.
 */
package com.beldanix.sdk.base.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.beldanix.sdk.constant.AppPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {

	public static void copyAssets(Context context, String src) {
	    AssetManager assetManager = context.getAssets();
	    try {
	        String [] files = assetManager.list(src);
	        // AssetManager.list gives an empty array for a file, so a leaf goes to copyAsset;
	        // otherwise the path is a folder whose children are copied one by one.
	        if(files.length == 0) {
	            copyAsset(context, src);
	        }else{
	        	// 递归copy
	        	String dstDir = AppPaths.pageDir + src;
	        	File file = new File(dstDir);
	        	if(!file.exists()){
	        		file.mkdirs();
	        	}
	        	for(int i=0; i < files.length; i++){
	        		copyAssets(context, src + "/" + files[i]);
	        	}
	        }
	    } catch (IOException e) {
	        Log.e("tag", "I/O Exception", e);
	    }
	}
	
	public static void copyAsset(Context context, String src){
		AssetManager assetManager = context.getAssets();
        String dstName = src;
        
        // Copy the asset to the destination directory.
        InputStream in = null;
	    OutputStream out = null;
		try {
			in = assetManager.open(src);
		    String outDir = AppPaths.pageDir + dstName;
		    // an asset list may name files of subfolders directly (Robolectric's does)
		    new File(outDir).getParentFile().mkdirs();
		    out = new FileOutputStream(outDir);
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read returns -1 at end of stream; any exception is only
            // logged and the method returns normally.
            while ((len = in.read(buf)) != -1){
                out.write(buf, 0, len);
            }
            in.close();
            in = null;
            out.flush();
            out.close();
            out = null;
		} catch (Exception e) {
			Log.e("tag", e.getMessage());
		}
	}
	
	 public static void deleteFile(File file) {
		 Log.i("taltarex","delete file path="+file.getAbsolutePath());  
	        // Children are deleted before their folder because File.delete fails on a non-empty
	        // directory; a path that doesn't exist is only logged.
	        if (file.exists()) {  
	            if (file.isFile()) {  
	                file.delete();  
	            } else if (file.isDirectory()) {  
	                File files[] = file.listFiles();  
	                for (int i = 0; i < files.length; i++) {  
	                    deleteFile(files[i]);  
	                }  
	            }  
	            file.delete();  
	        } else {
	            Log.e("taltarex","delete file no exists " + file.getAbsolutePath());  
	        }  
	    } 
}
