package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * ScanCodeApi/process (ScanCodeBiz): says what a scanned code is, as {action, parameter} with the
 * action one of ZBarScannerFragment's ACTION_* prefixes. A user card (MyQRActivity: Des3Util of
 * "ZY:TCH:BROWSE_PROFILE:&lt;code&gt;") opens that user; a PC login code, "ZY:TCH:PORTAL:QRLOGIN:clientId,
 * timestamp" as the PC page shows it or "ZY:TCH:QRLOGIN:clientId,timestamp" as a live room's PC
 * shows it, asks to confirm that login (ConfirmLoginActivity, ConfirmLoginLivePCDeviceActivity)
 * while it waits; a collect code (CollectCodeActivity: Des3Util of "ZY:TCH:IMMU:PAY:001,转账,&lt;code&gt;,0")
 * opens the payment to that user; a web address opens it; an asset's serial number shows what and
 * where the asset is; any other text is unknown.
 */
final class ScanCodeApi extends Module {
	static final String PREFIX = "ZY:TCH:";
	static final String BROWSE_PROFILE = "ZY:TCH:BROWSE_PROFILE:";
	static final String QRLOGIN = "ZY:TCH:QRLOGIN:";
	static final String PORTAL_QRLOGIN = "ZY:TCH:PORTAL:QRLOGIN:";
	static final String PAY = "ZY:TCH:IMMU:PAY:";
	/** the key Des3Util encodes user cards with */
	private static final String DES_KEY = "changeme";

	private final AssetsManageApi assets;

	ScanCodeApi(Store store, AssetsManageApi assets) {
		super("ScanCodeApi", store);
		this.assets = assets;
		on("process", c -> process(c.need("code", "扫描内容为空")));
	}

	private Object process(String code) {
		String plain = des3Decode(code);
		String text = plain != null ? plain : code;
		if (text.startsWith(BROWSE_PROFILE)) {
			String userCode = text.substring(BROWSE_PROFILE.length());
			if (store.userByCode(userCode) != null)
				return result(BROWSE_PROFILE, userCode);
		} else if (text.startsWith(QRLOGIN) || text.startsWith(PORTAL_QRLOGIN)) {
			String action = text.startsWith(QRLOGIN) ? QRLOGIN : PORTAL_QRLOGIN;
			String[] p = text.substring(action.length()).split(",");
			Store.PcLogin l = store.pcLogins.get(p[0]);
			if (l != null && l.confirmedBy == null && System.currentTimeMillis() - l.at < Store.PC_LOGIN_TTL)
				return result(action, l.clientId + "," + l.timestamp);
			return result("ZY:TCH:PLAIN_TEXT:", "二维码已失效");
		} else if (text.startsWith(PAY)) {
			String[] p = text.substring(PAY.length()).split(",");
			if (p.length == 4 && store.userByCode(p[2]) != null)
				return result(PAY, text.substring(PAY.length()));
		} else if (text.matches("(?i)https?://\\S+")) {
			return result("ZY:TCH:OPEN_URL:", text);
		} else {
			for (AssetsManageApi.Asset a : assets.assets.values())
				if (text.equals(a.sn))
					return result("ZY:TCH:PLAIN_TEXT:", a.remark + " " + a.model + "\n" + a.sn
							+ (a.location == null || a.location.isEmpty() ? "" : "\n" + a.location));
		}
		return result("ZY:TCH:UNKNOWN:", text);
	}

	private static Object result(String action, String parameter) {
		java.util.Map<String, String> m = new java.util.LinkedHashMap<>();
		m.put("action", action);
		m.put("parameter", parameter);
		return m;
	}

	private static String des3Decode(String code) {
		try {
			byte[] data = Base64.getMimeDecoder().decode(code);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE,
					SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))),
					new IvParameterSpec(new byte[8]));
			String s = new String(cipher.doFinal(data), StandardCharsets.UTF_8);
			return s.startsWith(PREFIX) ? s : null;
		} catch (Exception e) {
			return null;
		}
	}
}
