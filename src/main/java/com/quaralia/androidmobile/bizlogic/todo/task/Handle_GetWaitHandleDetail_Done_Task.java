/*
 * Loads a message item's detail from the Handle_GetWaitHandleDetail_Done service and provides two
 * static parsers for reply XML. getTransitionInfoList reads TransitionInfo elements with their
 * transactor lists. getOperationInfoModelList reads OperationInfo elements whose
 * TargetActivityInfo children carry the same kind of transactor lists. Both parsers keep their
 * state in local variables for one call and act only on the tags they recognise, passing over any
 * other element.
 */
package com.quaralia.androidmobile.bizlogic.todo.task;

import com.quaralia.androidmobile.bizlogic.todo.model.OperationInfoModel;
import com.quaralia.androidmobile.bizlogic.todo.model.TargetActivityInfoModel;
import com.quaralia.androidmobile.bizlogic.todo.model.TransactorModel;
import com.quaralia.androidmobile.bizlogic.todo.model.TransitionInfoModel;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;
import com.quaralia.androidmobile.core.xml.XMLManager;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Handle_GetWaitHandleDetail_Done_Task extends EpointTask {

    public Handle_GetWaitHandleDetail_Done_Task(EpointActivityBase eab, Map<String, Object> params) {
        super(eab, params);
    }

    /**
     * Sends UserGuid and MessageItemGuid as they are and returns the raw reply. All four keys must
     * be in params, because toString() on a missing one throws NullPointerException.
     */
    @Override
    public Object executeInSubThread() {
        String UserGuid = getParams().get("UserGuid").toString();
        String url = getParams().get("url").toString();
        String namespace = getParams().get("namespace").toString();
        String ValidateData = getParams().get("ValidateData").toString();
        String MessageItemGuid = getParams().get("MessageItemGuid").toString();

        String method = "Handle_GetWaitHandleDetail_Done";
        WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method, namespace);
        webservice.addProperty("ValidateData", ValidateData);

        String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?>"
                        + "<paras>"
                        + "<UserGuid>%s</UserGuid>"
                        + "<MessageItemGuid>%s</MessageItemGuid>" + "</paras>";
        ParasXml = String.format(ParasXml, UserGuid, MessageItemGuid);
        webservice.addProperty("ParasXml", ParasXml);
        String bs = webservice.start();
        return bs;
    }

    /**
     * Makes a single pass with a pull parser. gm is the TransitionInfo being filled, and flag
     * names the transactor list that Transactor elements feed. Example:
     * <TransitionInfo><TransitionGuid>t1</TransitionGuid><DefaultTransactorList><Transactor
     * UserGuid="u1">D1</Transactor></DefaultTransactorList></TransitionInfo> yields one model t1
     * whose DefaultTransactorList holds UserGuid u1 with DisplayName D1.
     */
    public static List<TransitionInfoModel> getTransitionInfoList(String xml)
            throws XmlPullParserException, IOException {
        XmlPullParser xrp = XMLManager.getInstance();
        StringReader reader = new StringReader(xml);
        xrp.setInput(reader);

        List<TransitionInfoModel> list = new ArrayList<TransitionInfoModel>();

        TransitionInfoModel gm = null;
        TransactorModel u = null;
        String flag = "";
        while (xrp.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (xrp.getEventType() == XmlPullParser.START_TAG) {
                String name = xrp.getName();
                if (name.equals("TransitionInfo")) {
                    gm = new TransitionInfoModel();
                }

                else if (name.equals("TransitionDispName")) {
                    // Field tags are read with nextText(), which leaves the parser on the
                    // element's END_TAG. They need gm from an enclosing TransitionInfo, or a
                    // NullPointerException follows.
                    gm.TransitionDispName = xrp.nextText();
                }

                else if (name.equals("TransitionGuid")) {
                    gm.TransitionGuid = xrp.nextText();
                }

                else if (name.equals("Is_TargetTransactor_Editable")) {
                    gm.Is_TargetTransactor_Editable = xrp.nextText();
                }

                else if (name.equals("TransactorAllowMaxCount")) {
                    gm.TransactorAllowMaxCount = xrp.nextText();
                } else if (name.equals("ToActivityGuid")) {
                    gm.ToActivityGuid = xrp.nextText();
                } else if (name.equals("DefaultTransactorList")) {
                    // 这是list<TransactorModel>
                    gm.DefaultTransactorList = new ArrayList<TransactorModel>();
                    flag = "DefaultTransactorList";
                } else if (name.equals("Transactor")) {
                    u = new TransactorModel();
                    // The id comes from the UserGuid attribute, which is read before nextText()
                    // moves the parser past the start tag. The display name is the element text.
                    // getAttributeValue returns null when the attribute is absent.
                    u.UserGuid = xrp.getAttributeValue(null, "UserGuid");
                    u.DisplayName = xrp.nextText();
                    // The transactor is added at once to the list named by flag. flag stays on the
                    // last list opened, and a Transactor seen before any list tag is created but
                    // stored nowhere.
                    if ("DefaultTransactorList".equals(flag)) {
                        gm.DefaultTransactorList.add(u);
                    } else if ("TransactorFilterList".equals(flag)) {
                        gm.TransactorFilterList.add(u);
                    }

                } else if (name.equals("TransactorFilterList")) {
                    // list<TransactorModel> TransactorFilterList
                    gm.TransactorFilterList = new ArrayList<TransactorModel>();
                    flag = "TransactorFilterList";

                }
            } else if (xrp.getEventType() == XmlPullParser.END_TAG) {
                String name = xrp.getName();
                if (name.equals("TransitionInfo")) {
                    // A transition enters the result only when its closing tag is reached.
                    list.add(gm);
                }
            }

            xrp.next();
        }

        return list;

    }

    /**
     * Parses nested OperationInfo > TargetActivityList > TargetActivityInfo > transactor lists,
     * with one current object per level: o for the operation, t for the target activity and tr for
     * the transactor. Finished objects are attached bottom-up at end tags: a TargetActivityInfo
     * goes into o's TargetActivityList when it closes, and an OperationInfo goes into the result
     * when it closes.
     */
    public static List<OperationInfoModel> getOperationInfoModelList(String xml)
            throws XmlPullParserException, IOException {
        XmlPullParser xrp = XMLManager.getInstance();
        StringReader reader = new StringReader(xml);
        xrp.setInput(reader);

        List<OperationInfoModel> list = new ArrayList<OperationInfoModel>();

        TargetActivityInfoModel t = null;
        OperationInfoModel o = null;
        TransactorModel tr = null;
        String flag = "";
        while (xrp.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (xrp.getEventType() == XmlPullParser.START_TAG) {
                String name = xrp.getName();
                if (name.equals("OperationInfo")) {
                    o = new OperationInfoModel();
                }

                else if (name.equals("OperationGuid")) {
                    o.OperationGuid = xrp.nextText();
                }

                else if (name.equals("OperationName")) {
                    o.OperationName = xrp.nextText();
                }

                else if (name.equals("Is_RequireOpinion")) {
                    o.Is_RequireOpinion = xrp.nextText();
                }

                else if (name.equals("DefaultOpinion")) {
                    o.DefaultOpinion = xrp.nextText();
                } else if (name.equals("OperationType")) {
                    o.OperationType = xrp.nextText();
                } else if (name.equals("IsSongPY")) {
                    o.IsSongPY = xrp.nextText();
                } else if (name.equals("PYNeedUsers")) {
                    o.PYNeedUsers = xrp.nextText();
                } else if (name.equals("TargetActivityList")) {
                    // TargetActivityList must open before its TargetActivityInfo closes. Otherwise
                    // o.TargetActivityList is still null when t is added, and add() throws.
                    o.TargetActivityList = new ArrayList<TargetActivityInfoModel>();
                } else if (name.equals("TargetActivityInfo")) {
                    t = new TargetActivityInfoModel();
                } else if (name.equals("ActivityGuid")) {
                    t.ActivityGuid = xrp.nextText();
                } else if (name.equals("ActivityName")) {
                    t.ActivityName = xrp.nextText();
                } 
                else if (name.equals("Is_TargetTransactor_Editable")) {
                    t.Is_TargetTransactor_Editable = xrp.nextText();
                }
                else if (name.equals("TransactorAllowMaxCount")) {
                    t.TransactorAllowMaxCount = xrp.nextText();
                } 
                else if (name.equals("TransactorAllowMaxCount")) {
                    t.TransactorAllowMaxCount = xrp.nextText();
                }
                else if (name.equals("DefaultTransactorList")) {
                    t.DefaultTransactorList = new ArrayList<TransactorModel>();
                    flag = "DefaultTransactorList";
                } 
                else if (name.equals("TransactorFilterList")) {
                    t.TransactorFilterList = new ArrayList<TransactorModel>();
                    flag = "TransactorFilterList";
                }
                
               
                else if (name.equals("Transactor")) {
                    tr = new TransactorModel();
                    // Works as in getTransitionInfoList: UserGuid comes from the attribute and
                    // DisplayName from the text, and the transactor is then stored in the list of
                    // t that flag selects.
                    tr.UserGuid = xrp.getAttributeValue(null, "UserGuid");
                    tr.DisplayName = xrp.nextText();

                    if (flag.equals("DefaultTransactorList")) {
                        t.DefaultTransactorList.add(tr);
                    } else if (flag.equals("TransactorFilterList")) {
                        t.TransactorFilterList.add(tr);
                    }
                }

            } else if (xrp.getEventType() == XmlPullParser.END_TAG) {
                String name = xrp.getName();
                if (name.equals("OperationInfo")) {
                    list.add(o);
                } 
                else if (name.equals("TargetActivityInfo")) {
                    // Two TargetActivityInfo elements inside one operation produce two entries in
                    // o.TargetActivityList, in document order.
                    o.TargetActivityList.add(t);
                } 


            }

            xrp.next();
        }

        return list;

    }
}
