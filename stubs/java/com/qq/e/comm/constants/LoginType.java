// Stand-in for the GDT/Tangram ad SDK (not served): the login kind sent with ad requests.
package com.qq.e.comm.constants;

public enum LoginType {
    Unknow, QQ, WeiXin
}
