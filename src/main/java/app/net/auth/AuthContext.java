package app.net.auth;

/**
 * 授权请求的上下文对象，传给 OauthAppInfoRequest。
 * */
public class AuthContext {
}
