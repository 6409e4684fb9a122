/*
 * Wallet state lives in a WeakHashMap from user record to Account, built on first use by account()
 * with an opening balance taken from wallet.json (a classpath resource, else the file named by the
 * stubserver.wallet property) or 0.00, at scale 2. getWallet requires the gesture password.
 * createPaymentQRCode first drops expired codes, then issues "28" plus 16 random digits for two
 * minutes. pay checks the payer, the receiver, the amount (positive, at most two decimals) and the
 * balance, then moves the amount and records one Transfer on both accounts.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * WalletApi: each user's wallet (WalletBiz). The gesture password is kept on the user
 * (Store.UserRec.wallet_password, so login gives it back); the balance, the payment codes issued
 * and the transfers are kept per user record here (a reset gives new user records and so fresh
 * wallets, opening balances from wallet.json beside this class). pay moves the amount from the
 * payer's wallet to the receiver's; there is no purchase from outside.
 */
final class WalletApi extends Module {
	/** a payment code is good for as long as the app shows it (it refreshes every 120 s) */
	static final long PAY_CODE_TTL = 2 * 60 * 1000L;

	static final class Transfer {
		String consumption_code, pay_user_code, rec_user_code, payment_money, terminal_code, way_code;
		long ctime;
	}

	static final class Account {
		BigDecimal balance;
		/** payment code -> expiry time (ms) */
		final Map<String, Long> payCodes = new java.util.HashMap<>();
		final List<Transfer> transfers = new ArrayList<>();
	}

	private static final class Seed {
		Map<String, String> balances;
		List<JsonObject> apps;
	}

	private final Seed seed;
	private final Map<Store.UserRec, Account> accounts = new WeakHashMap<>();
	private final SecureRandom random = new SecureRandom();

	WalletApi(Store store) {
		super("WalletApi", store);
		seed = readSeed();
		on("setWalletPassword", this::setWalletPassword);
		on("getWallet", this::getWallet);
		on("getWalletAppList", c -> seed.apps == null ? new ArrayList<>() : seed.apps);
		on("createPaymentQRCode", this::createPaymentQRCode);
		on("checkLoginPassword", this::checkLoginPassword);
		on("pay", this::pay);
	}

	private static Seed readSeed() {
		try (InputStream in = WalletApi.class.getResourceAsStream("wallet.json")) {
			InputStream src = in != null ? in
					: new java.io.FileInputStream(System.getProperty("stubserver.wallet", "stubs/server/stubserver/wallet.json"));
			try (InputStreamReader r = new InputStreamReader(src, StandardCharsets.UTF_8)) {
				return new Gson().fromJson(r, Seed.class);
			}
		} catch (IOException e) {
			throw new IllegalStateException("stubserver: cannot read wallet.json", e);
		}
	}

	Account account(Store.UserRec u) {
		Account a = accounts.get(u);
		if (a == null) {
			a = new Account();
			String b = seed.balances == null ? null : seed.balances.get(u.code);
			a.balance = new BigDecimal(b == null ? "0.00" : b).setScale(2);
			accounts.put(u, a);
		}
		return a;
	}

	/** the balance of the user with this code, as the wallet shows it (tests) */
	String balance(String code) {
		Store.UserRec u = store.userByCode(code);
		return u == null ? null : account(u).balance.toPlainString();
	}

	private Object setWalletPassword(Call c) throws Call.Fail {
		String old = c.get("old_wallet_password");
		String pwd = c.need("wallet_password", "手势密码不能为空");
		String cur = c.user.wallet_password;
		if (cur != null && !cur.isEmpty() && !cur.equals(old))
			throw new Call.Fail("40001", "原手势密码不正确");
		c.user.wallet_password = pwd;
		return true;
	}

	private void checkWalletPassword(Call c) throws Call.Fail {
		String cur = c.user.wallet_password;
		if (cur == null || cur.isEmpty())
			throw new Call.Fail("40002", "尚未设置手势密码");
		if (!cur.equals(c.get("wallet_password")))
			throw new Call.Fail("40001", "手势密码不正确");
	}

	private Object getWallet(Call c) throws Call.Fail {
		checkWalletPassword(c);
		JsonObject o = new JsonObject();
		o.addProperty("user_code", c.user.code);
		o.addProperty("balance", account(c.user).balance.toPlainString());
		return o;
	}

	private Object createPaymentQRCode(Call c) {
		Account a = account(c.user);
		long now = System.currentTimeMillis();
		for (Iterator<Long> it = a.payCodes.values().iterator(); it.hasNext();)
			if (it.next() < now)
				it.remove();
		StringBuilder b = new StringBuilder("28");
		for (int i = 0; i < 16; i++)
			b.append(random.nextInt(10));
		a.payCodes.put(b.toString(), now + PAY_CODE_TTL);
		return b.toString();
	}

	private Object checkLoginPassword(Call c) throws Call.Fail {
		String pwd = c.need("login_password", "登录密码不能为空");
		if (!Store.md5(pwd).equalsIgnoreCase(c.user.md5))
			throw new Call.Fail("40003", "登录密码不正确");
		return true;
	}

	private Object pay(Call c) throws Call.Fail {
		String payCode = c.need("pay_user_code", "付款人不能为空");
		if (!payCode.equals(c.user.code))
			throw new Call.Fail("40004", "只能从自己的钱包付款");
		Store.UserRec rec = store.userByCode(c.need("rec_user_code", "收款人不能为空"));
		if (rec == null)
			throw new Call.Fail("40005", "收款人不存在");
		if (rec.id == c.user.id)
			throw new Call.Fail("40006", "不能向自己付款");
		BigDecimal money;
		try {
			money = new BigDecimal(c.need("payment_money", "付款金额不能为空"));
		} catch (NumberFormatException e) {
			throw new Call.Fail("40007", "付款金额不正确");
		}
		if (money.signum() <= 0 || money.scale() > 2)
			throw new Call.Fail("40007", "付款金额不正确");
		Account from = account(c.user), to = account(rec);
		if (from.balance.compareTo(money) < 0)
			throw new Call.Fail("40008", "余额不足");
		from.balance = from.balance.subtract(money);
		to.balance = to.balance.add(money);
		Transfer t = new Transfer();
		t.consumption_code = c.get("consumption_code");
		t.pay_user_code = c.user.code;
		t.rec_user_code = rec.code;
		t.payment_money = money.setScale(2).toPlainString();
		t.terminal_code = c.get("terminal_code");
		t.way_code = c.get("way_code");
		t.ctime = System.currentTimeMillis() / 1000;
		from.transfers.add(t);
		to.transfers.add(t);
		return true;
	}
}
