/*
 * Downloads the home-screen module configuration as XML, parses it into EpointMainConfigModel
 * entries and keeps the latest text in the config store under Epoint_User_MainConfig. The
 * background run overwrites that stored text and posts a refresh only when the fetched XML parses
 * to at least one entry and differs from what is already stored. The static helpers reparse the
 * stored text and filter the entries by their isDefault and platform codes to build the phone, pad
 * or extended lists.
 */
package com.quaralia.androidmobile.v5.main;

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

/**
 * 获取首页配置服务
 */
public class LoadMainConfigTask extends EpointTask5
{

	public LoadMainConfigTask(EpointActivityBase5 eab, Map<String, Object> params, int TaskId)
	{
		super(eab, params, TaskId);
	}

	@Override
	public void executeInSubThread(final Map<String, Object> params)
	{
		// configurl must be present in params, because calling toString on a missing value throws
		// before any request is made.
		final String url = params.get("configurl").toString();

		String bs = HttpUtil.getHttpBackOrigion(url);

		if (bs != null)
		{
			List<EpointMainConfigModel> lst = getList(bs);

			if (lst != null && lst.size() > 0)
			{
				String bsstore = DBFrameUtil.getConfigValue("Epoint_User_MainConfig");

				// Writing the fresh text to newConfigMain and reading it back means both sides of
				// the comparison come out of the config store the same way.
				DBFrameUtil.setConfigValue("newConfigMain", bs);

				String bsnew = DBFrameUtil.getConfigValue("newConfigMain");

				// Only a change leads to a store and a refresh; an identical download does
				// nothing, so the screen keeps its current list.
				if (!bsstore.equals(bsnew))
				{
					DBFrameUtil.setConfigValue("Epoint_User_MainConfig", bs);

					// The refresh carries the phone list rebuilt from the text just stored, not
					// the lst parsed above.
					postRefresh(getPhoneArrByStore());
				}

			}
		}

	}

	/**
	 * 根据存储本地的配置文件得到手机应用ArrayList
	 * 
	 * @return 手机版应用集合
	 */
	public static List<EpointMainConfigModel> getPhoneArrByStore()
	{
		List<EpointMainConfigModel> list = null;

		String bs = DBFrameUtil.getConfigValue("Epoint_User_MainConfig");

		// An empty stored value skips parsing, and the method returns null rather than an empty
		// list, so callers must handle null.
		if (!bs.equals(""))
		{
			List<EpointMainConfigModel> lst = getList(bs);

			if (lst != null)
			{
				list = getPhoneMainIcon(lst);
			}
		}
		return list;
	}

	/**
	 * 根据存储本地的配置文件得到平板应用ArrayList
	 * 
	 * @return 平板版应用集合
	 */
	public static List<EpointMainConfigModel> getPadArrByStore()
	{
		List<EpointMainConfigModel> list = null;

		String bs = DBFrameUtil.getConfigValue("Epoint_User_MainConfig");

		if (!bs.equals(""))
		{
			List<EpointMainConfigModel> lst = getList(bs);

			if (lst != null)
			{
				list = getPadMainIcon(lst);
			}
		}
		return list;
	}

	/**
	 * 根据存储本地的配置文件,获得自由平台集合
	 */
	public static List<EpointMainConfigModel> getExtendAppByStore()
	{
		List<EpointMainConfigModel> list = null;

		String bs = DBFrameUtil.getConfigValue("Epoint_User_MainConfig");

		if (!bs.equals(""))
		{
			List<EpointMainConfigModel> lst = getList(bs);

			if (lst != null)
			{
				list = getExtendIcon(lst);
			}
		}
		return list;
	}

	/**
	 * Keeps the entries whose isDefault is "2", whatever their platform, in their original order,
	 * and returns them in a new list.
	 */
	public static List<EpointMainConfigModel> getExtendIcon(List<EpointMainConfigModel> list)
	{
		List<EpointMainConfigModel> plist = new ArrayList<EpointMainConfigModel>();

		for (EpointMainConfigModel e : list)
		{
			if (e.isDefault.equals("2"))
			{
				plist.add(e);
			}
		}
		return plist;
	}

	/**
	 * 判断此应用是否居于手机的集合
	 * 
	 * @param list
	 *            总集合
	 * 
	 * @return 位于手机集合中的应用
	 */
	public static List<EpointMainConfigModel> getPhoneMainIcon(List<EpointMainConfigModel> list)
	{
		List<EpointMainConfigModel> plist = new ArrayList<EpointMainConfigModel>();

		for (EpointMainConfigModel e : list)
		{
			// An entry needs isDefault "1" and platform "1" or "2". For example, isDefault "1"
			// with platform "1" lands in both this list and the pad list, while platform "3" lands
			// only in the pad list. equals is called on both fields, so each must be non-null.
			if (e.isDefault.equals("1") && (e.platform.equals("1") || e.platform.equals("2")))
				plist.add(e);
		}
		return plist;
	}

	/**
	 * 判断此应用是否居于平板的集合
	 * 
	 * @param list
	 *            总集合
	 * 
	 * @return 位于平板集合中的应用
	 */
	public static List<EpointMainConfigModel> getPadMainIcon(List<EpointMainConfigModel> list)
	{
		List<EpointMainConfigModel> plist = new ArrayList<EpointMainConfigModel>();

		for (EpointMainConfigModel e : list)
		{
			// Uses the same test as the phone list with "3" in place of "2", so entries with
			// platform "1" appear in both lists.
			if (e.isDefault.equals("1") && (e.platform.equals("1") || e.platform.equals("3")))
				plist.add(e);
		}
		return plist;
	}

	public static List<EpointMainConfigModel> getList(String bs)
	{
		StringHelp.getXMLAttOut(bs, "modules");

		// Parses bs into one EpointMainConfigModel per entry; every caller checks the result for
		// null before using it.
		List<EpointMainConfigModel> list = XMLUtil.DomAnalysis(bs, EpointMainConfigModel.class);

		return list;
	}

}
