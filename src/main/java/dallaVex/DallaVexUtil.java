/*
 * Wraps a native document library through JNI and keeps one open document handle, its page count
 * and the current page size as shared state. The openFile variants save the current document
 * before they replace the handle. Navigation and edits pass that handle to the native calls.
 * addSealNew stamps a seal in one of three modes; mode 1 signs locally with a PKCS#12 key,
 * hex-encodes the signature into the document bytes at the position the library reports, and
 * reopens those bytes as the new handle.
 */
package dallaVex;

import android.graphics.Bitmap;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class DallaVexUtil {

	/**
	 * Name passed to System.loadLibrary in the static block; it must match the packaged native
	 * library.
	 */
	private static String dllname = "AutoDallaVexUtil";
	/**
	 * Handle of the open document, where 0 means none is open; every wrapper method passes it to
	 * the native calls.
	 */
	public int objID=0;
	public int numPages=0;
	public float pageWidth=0,pageHeight=0;

	static{
		// Runs once when the class loads, so the native methods are bound before any instance
		// calls them.
		System.loadLibrary(dllname);
	}
	
	public native int openObj(String path,int fileType);
	public native int saveFile(int objID,String path);
	public native int openTempObj(String path);
	public native int openTempData(byte[] data);
	public native int verifyLic(String license ,String key);
	public native int drawAndroidPage(int pageNo);
	public native int attachPageBmp(Bitmap bm,int pageNo);
	public native int detachPageBmp(Bitmap bm,int pageNo);
	public native int getPageCount(int objID);
	public native float getPageWidth(int objID);
	public native float getPageHeight(int objID);

	public native int pasteNodesToArea(int objID,String nodes,String pos);
	public native int pasteNodes(int objID,String nodes);
	public native int pasteNodesEx(int objID,String nodes,int pageNo,int x,int y,int w,int h);
	public native String copyNodes(int objID);
	public native int setPenProp(int objID,int style,int color);
	public native int setAndroidPageInfo(int objID,float width,float height,int rotation,int yOffset,int xOffset,int gridSize);
	public native int gotoPage(int objID,int pageNo);
	public native int drawDraftPage(int objID);
	public native int[] drawPen(int objID,int pageNo,float pointx,float pointy,int colX);
	public native String hitTest(int objID,int x,int y);
	public native int undo(int objID);
	public native int setValue(int objID,String name,String value);
	public native int undoAll(int objID);
	public native int login(int objID,String user,int loginType,String password);
	public native String findText(int objID,String text,int fromPos,int isCase,int findForward,int isWholeWord);
	public native int insertNote(int objID,String content,int author,int x,int y,int w,int h,int type);
	public native int insertEmbFile(int objID,String text,String path,int type, int flags,int pageNo);
	public native int setNotePos(int objID,String nodeID,int pageNo,int x,int y,int w,int h);
	public native byte[] getData(int objID);
	public native byte[] getSignSHAData(int objID);
	public native int getSignPos(int objID);
	public native byte[] getAttachData(int objID,int index);
	public native int setSealMode(int objID,int sealMode);
	private native int addSeal(int objID,String pagesData,String pkcs,String setting);
	//文件数据 相对于 addSeal有了本地数据的接口
	private native int openData(byte[] data);
	
	public native int insertPage(int objID,int pageWidth,int pageHeight,int pageIndex);
	
	/**
	 * Same as the native overload, but applies the pen style and color to the current handle.
	 */
	public int setPenProp(int drawStyle,int drawColor){
		int penres=setPenProp(objID, drawStyle, drawColor);
		return penres;
	}

	public void gotoPageNew(int goPage) {
		// Clamps to the range 0 to numPages-1, so with 5 pages a request for 7 becomes 4 and -2
		// becomes 0. When numPages is 0, any non-negative request becomes -1.
		if(goPage>numPages-1) goPage=numPages-1;
		else if(goPage<0) goPage=0;
		gotoPage(objID,goPage);
		// The page size is read again after each page change, because pages can differ in size.
		pageWidth=getPageWidth(objID);
		pageHeight=getPageHeight(objID);
	}


	/**
	 * 只负责写入印章
	 * @param page
	 * @param x
	 * @param y
	 * @param sealPath
	 * @param pfxPath
	 * @param psd
	 * @param ipaddr
	 */
	public boolean addSealNew(int page,int x,int y,String sealPath,String pfxPath,String psd,String ipaddr,int chNeiQianServer){

		// Builds the comma-separated placement string, for example page 2, x 100, y 200 gives
		// "2,100,8,200," followed by the seal path.
		String pagesData=String.format("%d,%d,8,%d,%s", page,x,y,sealPath);
		setSealMode(objID,chNeiQianServer);
		if(chNeiQianServer ==1){
			System.out.println("sealMode:"+chNeiQianServer);
			// In mode 1 no certificate string is passed; the signature is made in Java below, and
			// a return of 1 is treated as success.
			int ret=addSeal(objID,pagesData,"","AUTO_ADD_SEAL_FROM_PATH");
			System.out.println("ret:"+ret);
			if(ret==1){
				//如果 本地签章成功 写入签名数据
				try {
					// The full document bytes, the data to sign and the offset where the signature
					// goes are all read from the current handle after the seal was added.
					byte[] pdfbs=getData(objID);
					System.out.println("pdfbs"+pdfbs.length);
					byte[] data=getSignSHAData(objID);
					System.out.println("data"+data.length);
					int pos=getSignPos(objID);
					System.out.println("pos"+pos);	
					KeyStore store=getKeyStore(pfxPath, psd);
					byte[] singedData=CertUtil.signP7Bytes(data, store, psd);
					// Writes the signature as hex text into pdfbs itself, starting at pos.
					byte[] savebs=chgBs(pdfbs, pos, singedData);
					//用本地数据，获取 ID 重新打开内存中的对应 ID
					int objIDNew=openFile(savebs);
					System.out.println("盖章后重打开后的ID："+objIDNew);
					if(objIDNew>0) return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
			return false;
		}
		
		String pfx;
		// A non-empty password is appended to the certificate path; psd must not be null, or
		// equals throws.
		if(psd.equals("")){
			pfx=pfxPath;
		}else{
			pfx=pfxPath+";PWD:="+psd;
		}
		System.out.println("pfx:"+pfxPath);
		int ret;
		// Mode 2 and all other modes differ only in the setting string that carries ipaddr.
		if(chNeiQianServer==2){
			ret=addSeal(objID,pagesData,pfx,"AUTO_ADD_SEAL_FROM_PATH:"+ipaddr);
		}else{
			ret=addSeal(objID,pagesData,pfx,"ANDROID_"+ipaddr);
		}
		if(ret==1)return true;
		else return false;
	}

	public int openFile(String filePath) {
		// Any open document is saved with an empty path before its handle is replaced.
		if(objID!=0) saveFile(objID,"");
		objID=openObj(filePath,1);
		numPages=getPageCount(objID);
		return objID;
	}
	/**
	 * @param filePath
	 * @param openType(文件打开类型)
	 * @return
	 */
	public int openFile(String filePath,int openType) {
		if(objID!=0) saveFile(objID,"");
		objID=openObj(filePath,openType);
		numPages=getPageCount(objID);
		return objID;
	}
	
	//srvSeal临时打开的文件
	public int openTempFile(String filePath) {
		if(objID!=0) saveFile(objID,"");
		objID=openTempObj(filePath);
		numPages=getPageCount(objID);
		return objID;
	}
	//默认 文件路径为 空
	public int openFile() {
		if(objID!=0) saveFile(objID,"");
		objID=openObj("",1);
		// The page count is set to 1 here instead of being read from the library.
		numPages=1;
		return objID;
	}


	/**
	 * @param data 原始 PDF 的 byte[]
	 * @return
	 */
	public int openFile(byte[] data){
		if(objID!=0) saveFile(objID,"");
		objID = openData(data);
		numPages = getPageCount(objID);
		return objID;
	}

	/**
	 * @param pageWidth 页面的宽度
	 * @param pageHeight 页面的高度
	 * @param pageIndex 在哪一页插入空白页面
	 * @return
	 */
	public int insertEmptyPage(int pageWidth,int pageHeight,int pageIndex){
		return insertPage(objID,pageWidth,pageHeight,pageIndex);
	}


	/**
	 * 加载证书
	 *
	 * @param cerpath
	 *            证书路径
	 * @param psd
	 *            密码
	 * @return
	 */
	private static KeyStore getKeyStore(String cerpath, String psd) {
		try {
			// Loads a PKCS#12 store from the file, using the same password that unlocks it.
			KeyStore instance = KeyStore.getInstance("pkcs12");
			InputStream in = new FileInputStream(cerpath);
			instance.load(in, psd.toCharArray());
			in.close();
			return instance;
		} catch (KeyStoreException e1) {
			e1.printStackTrace();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		// Every caught exception leads here, so callers receive null instead of an exception.
		return null;
	}
	/**
	 * Maps 0–15 to the ASCII characters '0'–'9' and 'a'–'f'; any other value gives 'f'.
	 */
	private byte toByte(int index) throws Exception{
		byte back;
		switch(index){
			case 0: back=0x30;break;
			case 1: back=0x31;break;
			case 2: back=0x32;break;
			case 3: back=0x33;break;
			case 4: back=0x34;break;
			case 5: back=0x35;break;
			case 6: back=0x36;break;
			case 7: back=0x37;break;
			case 8: back=0x38;break;
			case 9: back=0x39;break;
			case 10: back=0x61;break;
			case 11: back=0x62;break;
			case 12: back=0x63;break;
			case 13: back=0x64;break;
			case 14: back=0x65;break;
			default: back=0x66;break;
		}
		return back;
	}
	private byte[] bt2bt(byte index) throws Exception{
		byte [] rb = new byte[2];
		// The mask removes the sign extension from the byte-to-int promotion. For 0xA3 this gives
		// 10 and 3, which become "a3"; for 0xFF it gives 15 and 15, which become "ff".
		int temp = (index & 0xF0) >> 4;
		int temp2 = index & 0x0F;
		rb[0] = toByte(temp);
		rb[1] = toByte(temp2);
		return rb;
	}
	/**
	 * Hex-encodes insert_Bs into twice as many characters and overwrites rootBs in place from
	 * sPos; rootBs keeps its length.
	 */
	private byte[] chgBs(byte[] rootBs,int sPos,byte[] insert_Bs){
		byte[] insertBs = new byte[insert_Bs.length*2];
		try {
			for (int i = 0; i < insert_Bs.length; i++) {
				byte [] rb = bt2bt(insert_Bs[i]);
				insertBs[i*2] = rb[0];
				insertBs[i*2+1] = rb[1];
			}
			int len = insertBs.length;
			// If sPos plus twice the signature length runs past rootBs, the exception is printed
			// and the partly overwritten array is returned.
			for (int i = sPos; i < (sPos + len); i++) {
				rootBs[i] = insertBs[i-sPos];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootBs;
	}

}
