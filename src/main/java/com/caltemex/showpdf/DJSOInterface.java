/*
 * Wraps one DallaVexUtil instance and passes its objID on every call except openTempFile, so one
 * DJSOInterface drives one DallaVexUtil. Each method returns the int status that DallaVexUtil
 * gives back. main shows the call order used here: set the fonts path, open a source file, log in,
 * push form data, then save to an output path.
 */
package com.caltemex.showpdf;

import android.os.Environment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import dallaVex.DallaVexUtil;

public class DJSOInterface {

	/**
	 * Resolved once per instance from external storage; only main reads it.
	 */
	private String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();

	private DallaVexUtil obj;

	public DJSOInterface() {
		obj = new DallaVexUtil();
	}

	public int setValue(String key, String value) {
		
		int result = obj.setValue(obj.objID, key, value);
		
		return result;
	}

	public int openTempFile(String srcFile) {
		System.gc();
		int result = obj.openTempFile(srcFile);

		return result;
	}

	public int login(String userName, int userType, String userPwd) {
		int result = obj.login(obj.objID, userName, userType,userPwd);
		return result;
	}

	public int setModelData(Map<String,String> dataMap) {
		int result = 0;
		// An empty map returns 0 without calling setValue.
		if(!dataMap.isEmpty()){
			StringBuffer sb = new StringBuffer();
			Iterator<String> iter = dataMap.keySet().iterator();
			sb.append("STRDATA:");
			while (iter.hasNext()) {
	            String key = iter.next();
	            String value = dataMap.get(key);
	            sb.append(key).append("=").append(value).append("\r\n");
	        }
			// Drops the trailing line break, so {biztype=1111} becomes STRDATA:biztype=1111. Key
			// order follows HashMap iteration, which is not fixed.
			int i=sb.lastIndexOf("\r\n");
			if(i>0){
				sb.delete(i, sb.length());
			}
			System.out.println("obj.objID:"+obj.objID);
			result = obj.setValue(obj.objID,"FORM_DATA_TXT_FORMAT",sb.toString());
			
			return result;
		}else{
			return result;
		}
		
	}

	public int saveFile(String outFilePath) {
		int result = obj.saveFile(obj.objID, outFilePath);
		return result;
	}

	public static void main(String[] args) {
		DJSOInterface util = new DJSOInterface();
		String sdcardPath = util.sdcardPath;
		int t = util.setValue("SET_FONTFILES_PATH", sdcardPath+"/caltemex/fonts/");
		
		String inFilePath = sdcardPath+"/caltemex/test.aip";
		int returnInt = util.openTempFile( inFilePath);//打开本地文件
		
		String userName = "HWSEALDEMO";
		// A trimmed name longer than six characters gives 4, otherwise 3; HWSEALDEMO has ten
		// characters, so 4.
		int userType = userName.trim().length()>6?4:3;
		String userPwd = "";
		returnInt = util.login( userName, userType,userPwd);//登陆用户
		
		
		Map<String,String> dataMap=new HashMap<String,String>();
		dataMap.put("biztype", "1111");
		dataMap.put("custname", "22222");
		returnInt = util.setModelData(dataMap);
		
		String outFilePath = sdcardPath+"/caltemex/test.pdf";
		returnInt = util.saveFile(outFilePath);

	}

}
