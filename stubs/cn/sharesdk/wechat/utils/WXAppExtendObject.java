/*
 * Stand-in for ShareSDK's WeChat app-extend content (cn.sharesdk.wechat.utils.WXAppExtendObject),
 * which is not in the registries. Only the parts the app reads.
 */
package cn.sharesdk.wechat.utils;

/**
 * Content defined by the receiving app: extInfo is its own text.
 */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

    public String extInfo;

    public WXAppExtendObject() {
    }

    public WXAppExtendObject(String extInfo) {
        this.extInfo = extInfo;
    }
}
