/*
 * Configuration data serialized with Gson. The send list is stored as a JSON string and parsed
 * into SendModel entries on demand.
 */
package xin.sparkle.wechatlite.module.config;

import androidx.annotation.Keep;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import xin.sparkle.wechatlite.accessibility.util.JsonUtils;

@Keep
public class ConfigModel implements Serializable {

    private String emoticonSendList;
    /**
     * Transient, so Gson and Java serialization skip this parsed cache and store only
     * emoticonSendList.
     */
    private transient List<SendModel> sendModelList;
    public boolean enableReward = true;

    public List<SendModel> getSendModelList() {
        if (sendModelList != null) {
            return sendModelList;
        }
        Type listType = new TypeToken<List<SendModel>>() {
        }.getType();
        // A parse failure caches an empty list. A null result leaves the cache null and returns a
        // new empty list, so the next call parses again.
        try {
            sendModelList = JsonUtils.gson.fromJson(emoticonSendList, listType);
        } catch (Exception e) {
            sendModelList = new ArrayList<>();
        }
        return sendModelList == null ? new ArrayList<>() : sendModelList;
    }

    @Keep
    public static class SendModel implements Serializable {
        public String title;
        public String sendButton;
    }
}
