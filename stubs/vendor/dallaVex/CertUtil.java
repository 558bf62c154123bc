/*
 * Stand-in for the vendor's dallaVex.CertUtil (its SDK is not served by any registry): the PKCS#7 signature
 * DallaVexUtil puts into the PDF signature placeholder, made with bouncycastle (bcpkix-jdk18on).
 */
package dallaVex;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Enumeration;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class CertUtil {

	/** 用证书库中的（第一个）私钥及其证书对数据做 PKCS#7 签名，返回 DER 编码的 SignedData（不含原文） */
	public static byte[] signP7Bytes(byte[] data, KeyStore keyStore, String password) throws Exception {
		String alias = null;
		for (Enumeration<String> e = keyStore.aliases(); e.hasMoreElements() && alias == null;) {
			String a = e.nextElement();
			if (keyStore.isKeyEntry(a))
				alias = a;
		}
		PrivateKey key = (PrivateKey) keyStore.getKey(alias, password.toCharArray());
		X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder("SHA256with" + key.getAlgorithm()).build(key), cert));
		gen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
		return gen.generate(new CMSProcessableByteArray(data), false).getEncoded();
	}
}
