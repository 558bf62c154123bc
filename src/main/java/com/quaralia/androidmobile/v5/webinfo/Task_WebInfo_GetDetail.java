/*
 * Loads the full record of one info item. executeInSubThread calls WebInfo_GetDetail with the user
 * and info GUIDs, cuts the UserArea section out of a validated reply, and hands it to
 * getWebInfoDetailList. That method is a pull parser that turns each SigleInfoRecord element, with
 * its attachment list, into a model. Only the first parsed record goes to executeSuccess. Parse
 * errors and an empty record list both end in executeFailure, as does the server's message when
 * validation fails.
 */
package com.quaralia.androidmobile.v5.webinfo;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLManager;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.webinfo.model.EpointWebInfoSingleRecordModel;
import com.quaralia.androidmobile.v5.webinfo.model.WebInfoAttachFilesModel;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Task_WebInfo_GetDetail extends EpointWSTask {
    public Task_WebInfo_GetDetail(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog) {
        super(eab, params, TaskId, showDialog);

    }

    @Override
    public void executeInSubThread(Map<String, Object> params) {
        super.executeInSubThread(params);
        String UserGuid = params.get("userguid").toString();
        String WSURL = params.get("Epoint_MobileOAWebService_URL").toString();
        String namespace = params.get("namespace").toString();
        String validata = params.get("validata").toString();
        String InfoGuid = params.get("InfoGuid").toString();
        String method = "WebInfo_GetDetail";
        WebServiceUtilDAL webservice = new WebServiceUtilDAL(WSURL, method, namespace);
        webservice.addProperty("ValidateData", validata);

        String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid><InfoGuid>%s</InfoGuid></paras>";
        ParasXml = String.format(ParasXml, UserGuid, InfoGuid);

        webservice.addProperty("ParasXml", ParasXml);

        final String bs = webservice.start();
        List<Object> list = EpointBizTools.validateXMLWS(bs);
        boolean isSuccess = (Boolean) list.get(0);
        if (isSuccess) {
            try {
                // Any exception here, including IndexOutOfBoundsException when UserArea holds no
                // SigleInfoRecord, becomes a failure carrying its toString text.
                executeSuccess(getWebInfoDetailList(StringHelp.getAttOut(bs, "UserArea")).get(0));
            } catch (Exception e) {
                executeFailure(e.toString());
            }

        } else {
            Object errormsg = list.get(1);
            executeFailure(errormsg.toString());

        }
    }

    /**
     * Walks the XML with one pull parser and keeps the record being filled in gm and the
     * attachment being filled in attachfiles. A start tag creates or fills these, and the closing
     * SingleFile or SigleInfoRecord tag adds them to the enclosing list. Tag names match at any
     * depth, and unknown tags are skipped. Field tags must follow their record's start tag, and
     * SingleFile must come after AttachFiles, because those objects are created only there. Parse
     * exceptions propagate to the caller.
     */
    public static List<EpointWebInfoSingleRecordModel> getWebInfoDetailList(String xml) throws XmlPullParserException,
            IOException {
        XmlPullParser xrp = XMLManager.getInstance();
        StringReader reader = new StringReader(xml);
        xrp.setInput(reader);
        List<EpointWebInfoSingleRecordModel> list = new ArrayList<EpointWebInfoSingleRecordModel>();
        EpointWebInfoSingleRecordModel gm = null;

        WebInfoAttachFilesModel attachfiles = null;
        // setInput leaves the parser at START_DOCUMENT, so the first pass matches neither branch
        // and just advances.
        while (xrp.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (xrp.getEventType() == XmlPullParser.START_TAG) {
                String name = xrp.getName();
                if (name.equals("SigleInfoRecord")) {
                    gm = new EpointWebInfoSingleRecordModel();
                } else if (name.equals("title")) {
                    // nextText returns the element's text and leaves the parser on its end tag,
                    // which the next() at the bottom steps past, so these end tags never reach the
                    // END_TAG branch.
                    gm.title = xrp.nextText();
                } else if (name.equals("infoProperty")) {
                    gm.infoProperty = xrp.nextText();
                } else if (name.equals("content")) {
                    gm.content = xrp.nextText();
                } else if (name.equals("LinkUrl")) {
                    gm.LinkUrl = xrp.nextText();
                } else if (name.equals("infoDate")) {
                    gm.infoDate = xrp.nextText();
                } else if (name.equals("postUserName")) {
                    gm.postUserName = xrp.nextText();
                } else if (name.equals("AttachFiles")) {
                    // A fresh list is created for each AttachFiles tag, so a record holds only the
                    // attachments that follow its latest AttachFiles.
                    gm.attachList = new ArrayList<WebInfoAttachFilesModel>();

                } else if (name.equals("SingleFile")) {
                    attachfiles = new WebInfoAttachFilesModel();

                } else if (name.equals("AttachGuid")) {
                    attachfiles.AttachGuid = xrp.nextText();
                } else if (name.equals("AttFileName")) {
                    attachfiles.AttFileName = xrp.nextText();
                } else if (name.equals("isBigFile")) {
                    attachfiles.isBigFile = xrp.nextText();
                } else if (name.equals("DownLoadUrl")) {
                    attachfiles.DownLoadUrl = xrp.nextText();
                }
            } else if (xrp.getEventType() == XmlPullParser.END_TAG) {
                String name = xrp.getName();
                if (name.equals("SingleFile")) {
                    // For
                    // <SigleInfoRecord><title>T</title><AttachFiles><SingleFile><AttachGuid>g</AttachGuid></SingleFile></AttachFiles></SigleInfoRecord>
                    // the result is one record titled T with one attachment whose AttachGuid is g.
                    gm.attachList.add(attachfiles);
                } else if (name.equals("SigleInfoRecord")) {
                    // Records are added in document order, each when its own end tag is reached.
                    list.add(gm);
                }
            }

            xrp.next();
        }

        return list;

    }
}
