// Backend stand-in (test/dev only): accounts — emailed codes, logins, user info, invite codes, removal.
package server;

import com.google.gson.JsonObject;

import java.util.regex.Pattern;

final class UserModule implements Module {
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    @Override public void register(BackendServer s) {
        Store st = s.store;

        // email, type ("0" = login), channel ("1" first send, "2" resend) -> null; the code goes to the log
        s.route("user/emailCaptcha", r -> {
            String email = checkedEmail(r);
            String code = st.newEmailCode(email);
            // The code is only printed to standard output in this stub, and no mail is sent,
            // unlike the real service, which mails it. The reply still says the code was sent, so
            // the code has to be read from the server's log.
            System.out.println("[mail] code for " + Store.normEmail(email) + ": " + code);
            return new BackendServer.Reply(null, "验证码已发送");
        });

        // email, code -> {token, register}; a new address makes an account (register = 1)
        s.route("user/emailLogin", r -> {
            String email = checkedEmail(r);
            String code = r.need("code", "请输入验证码");
            String key = Store.normEmail(email);
            Store.EmailCode pending = st.codes.get(key);
            if (pending == null) throw BackendServer.fail(400, "验证码错误");
            if (System.currentTimeMillis() > pending.expiresAt) {
                st.codes.remove(key);
                throw BackendServer.fail(400, "验证码已过期，请重新获取");
            }
            if (!pending.code.equals(code)) {
                if (++pending.wrongTries >= Store.CODE_MAX_WRONG) {
                    st.codes.remove(key);
                    throw BackendServer.fail(400, "验证码错误次数过多，请重新获取");
                }
                throw BackendServer.fail(400, "验证码错误");
            }
            st.codes.remove(key);
            Store.User u = st.userByEmail(email);
            int register = 0;
            if (u == null) { u = st.createUser(email); register = 1; }
            return loginData(st, u, register);
        });

        // account (email), password -> {token, register = 0}; only accounts given a password
        s.route("user/login", r -> {
            String account = r.need("account", "请输入账号");
            String password = r.need("password", "请输入密码");
            Store.User u = st.userByEmail(account);
            if (u == null || u.password.isEmpty() || !u.password.equals(password))
                throw BackendServer.fail(400, "账号或密码错误");
            return loginData(st, u, 0);
        });

        // token -> the user-info object
        s.route("user/info", r -> s.userInfoJson(r.user()));

        // code -> null; another user's invite code, once per account; both sides get the reward
        s.route("user/enterInviteCode", r -> {
            Store.User u = r.user();
            String code = r.need("code", "请输入邀请码");
            if (!u.enteredCode.isEmpty()) throw BackendServer.fail(400, "您已填写过邀请码");
            if (code.equalsIgnoreCase(u.inviteCode)) throw BackendServer.fail(400, "不能填写自己的邀请码");
            Store.User owner = st.userByInviteCode(code);
            if (owner == null) throw BackendServer.fail(400, "邀请码不存在");
            if (owner.inviterId == u.id) throw BackendServer.fail(400, "不能填写您邀请的好友的邀请码");
            u.enteredCode = owner.inviteCode;
            u.inviterId = owner.id;
            int reward = st.inviteReward();
            st.changeCredit(u, "credit2", reward, "邀请奖励");
            st.changeCredit(owner, "credit2", reward, "邀请奖励");
            return new BackendServer.Reply(null, "邀请码填写成功");
        });

        // token -> null; the account and all its tokens are gone
        s.route("user/remove", r -> {
            st.removeUser(r.user());
            return new BackendServer.Reply(null, "账号已注销");
        });

        // token -> {invite_code, reward_love_num, share_url}
        s.route("user/shareUrl", r -> {
            Store.User u = r.user();
            JsonObject o = new JsonObject();
            o.addProperty("invite_code", u.inviteCode);
            o.addProperty("reward_love_num", String.valueOf(st.inviteReward()));
            o.addProperty("share_url", shareUrl(s, u));
            return o;
        });

        // token -> {invite_text}
        s.route("user/genInviteText", r -> {
            Store.User u = r.user();
            String text = st.seedText("invite", "invite_text", "我的邀请码：{code}，下载：{url}")
                    .replace("{code}", u.inviteCode)
                    .replace("{reward}", String.valueOf(st.inviteReward()))
                    .replace("{url}", shareUrl(s, u));
            JsonObject o = new JsonObject();
            o.addProperty("invite_text", s.withHost(text));
            return o;
        });
    }

    private static String checkedEmail(Req r) {
        String email = r.need("email", "请输入邮箱");
        if (!EMAIL.matcher(email).matches()) throw BackendServer.fail(400, "邮箱格式不正确");
        return email;
    }

    private static JsonObject loginData(Store st, Store.User u, int register) {
        JsonObject o = new JsonObject();
        o.addProperty("token", st.issueToken(u));
        o.addProperty("register", register);
        return o;
    }

    private static String shareUrl(BackendServer s, Store.User u) {
        return s.withHost(s.store.seedText("invite", "share_url", "{host}share.html?invite_code={code}")).replace("{code}", u.inviteCode);
    }
}
