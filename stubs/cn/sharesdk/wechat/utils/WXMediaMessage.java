/*
 * Stand-in for ShareSDK's WeChat message (cn.sharesdk.wechat.utils.WXMediaMessage), which is not in
 * the registries. Only the parts the app reads.
 */
package cn.sharesdk.wechat.utils;

/**
 * A message from WeChat: a title, a description and what it carries (mediaObject, may be null).
 */
public class WXMediaMessage {

    /** What a message carries; WXAppExtendObject is the kind the app looks at. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
