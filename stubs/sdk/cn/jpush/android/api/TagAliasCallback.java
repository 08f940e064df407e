// Stand-in for the JPush Android client's cn.jpush.android.api.TagAliasCallback: the answer to
// JPushInterface.setAlias/setTags (code 0 = success).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
