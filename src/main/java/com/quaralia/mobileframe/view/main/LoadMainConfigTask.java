/*
 * Downloads the main-screen module configuration as XML in a background task and parses it into
 * module models. The latest text is kept under the "Epoint_User_MainConfig" setting. A fetched
 * config is saved, and a refresh posted with the phone module list, only when it parses to at
 * least one module and differs from the stored one. The static readers re-parse that stored text
 * on each call and split it into phone, pad and extension lists by the isDefault and platform
 * codes.
 */
package com.quaralia.mobileframe.view.main;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.net.HttpUtil;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.task.EpointTask5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.main.model.EpointMainConfigModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoadMainConfigTask extends EpointTask5
{

	
	public LoadMainConfigTask(EpointActivityBase5 eab, Map<String, Object> params, int TaskId)
	{
		super(eab, params, TaskId);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params)
	{
		// The "configurl" param must be present; a failed fetch or a response that parses to no
		// modules leaves the stored config untouched.
		String url=params.get("configurl").toString();
		String bs= HttpUtil.getHttpBackOrigion(url);
		if(bs==null){
			return;
		}
		List<EpointMainConfigModel> lst=getList(bs);
		if(lst==null||lst.size()<=0){
			return;
		}
	  	// The new text is written to "newConfigMain" and read back before comparing, so the
	  	// comparison uses the stored form of the fetched text.
	  	String bsstore=DBFrameUtil.getConfigValue("Epoint_User_MainConfig");
	  	DBFrameUtil.setConfigValue("newConfigMain", bs);
	  	String bsnew=DBFrameUtil.getConfigValue("newConfigMain");
	  	
	  	// An identical config skips both the save and the refresh.
	  	if(!bsstore.equals(bsnew)){
	  		DBFrameUtil.setConfigValue("Epoint_User_MainConfig", bs);
		  	postRefresh(getPhoneArrByStore());
	  	}
	}
	public static List<EpointMainConfigModel> getPhoneArrByStore(){
		String bs=DBFrameUtil.getConfigValue("Epoint_User_MainConfig");
		List<EpointMainConfigModel> list=null;
		// An empty stored config yields null rather than an empty list, so callers must handle
		// null.
		if(!bs.equals("")){
			List<EpointMainConfigModel> lst=getList(bs);
			if(lst!=null){
				list=getPhoneMainIcon(lst);			
			}	
		}
		return list;
	}
	public static List<EpointMainConfigModel> getPadArrByStore(){
		String bs=DBFrameUtil.getConfigValue("Epoint_User_MainConfig");
		List<EpointMainConfigModel> list=null;
		if(!bs.equals("")){
			List<EpointMainConfigModel> lst=getList(bs);
			if(lst!=null){
				list=getPadMainIcon(lst);			
			}
			
		}
		return list;
	}
	public static List<EpointMainConfigModel> getExtendAppByStore(){
		String bs=DBFrameUtil.getConfigValue("Epoint_User_MainConfig");
		List<EpointMainConfigModel> list=null;
		if(!bs.equals("")){
			List<EpointMainConfigModel> lst=getList(bs);
			if(lst!=null){
				list=getExtendIcon(lst);			
			}
			
		}
		return list;
	}
	
	public static List<EpointMainConfigModel> getExtendIcon(List<EpointMainConfigModel> list){
		List<EpointMainConfigModel> plist=new ArrayList<EpointMainConfigModel>();
		for(EpointMainConfigModel e:list){
			// isDefault "2" marks extension modules, whatever their platform.
			if(e.isDefault.equals("2")){
				plist.add(e);
			}
		}
		return plist;
	}
	public static List<EpointMainConfigModel> getPhoneMainIcon(List<EpointMainConfigModel> list){
		List<EpointMainConfigModel> plist=new ArrayList<EpointMainConfigModel>();
		for(EpointMainConfigModel e:list){
			// Platform "1" entries go into both this list and the pad list, "2" only here, and "3"
			// only into the pad list; for example isDefault "1" with platform "3" is skipped here.
			if(e.isDefault.equals("1")&&(e.platform.equals("1")||e.platform.equals("2"))){
				plist.add(e);
			}
		}
		return plist;
	}
	public static List<EpointMainConfigModel> getPadMainIcon(List<EpointMainConfigModel> list){
		List<EpointMainConfigModel> plist=new ArrayList<EpointMainConfigModel>();
		for(EpointMainConfigModel e:list){
			if(e.isDefault.equals("1")&&(e.platform.equals("1")||e.platform.equals("3"))){
				plist.add(e);
			}
		}
		return plist;
	}
	public static List<EpointMainConfigModel> getList(String bs){
		StringHelp.getXMLAttOut(bs,"modules");
		List<EpointMainConfigModel> list=XMLUtil.DomAnalysis(bs, EpointMainConfigModel.class);
		return list;
	}

}
