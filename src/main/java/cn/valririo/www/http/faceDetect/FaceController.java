/*
 * Finds the face service settings among the stored api configs, then pages through the account's
 * face groups to fill group_ids. faceDetectInit picks the first config whose customJson mentions
 * tecentCloudConfig and parses to a model with that config set. loadGroups then asks for one page
 * at a time, with each success callback asking for the next page. group_ids is swapped in once the
 * last page arrives.
 */
package cn.valririo.www.http.faceDetect;

import cn.garravan.valririo.sync.entity.FaceConfigModel;
import cn.garravan.valririo.sync.entity.SyncApiConfig;
import cn.valririo.www.database.ConfigDatabase;
import cn.valririo.www.http.faceTencent.TencentFaceApi;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.AppLogger;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Face search set-up: the Tencent Cloud keys come from the api config whose customJson carries a
 * tecentCloudConfig; the face groups of the account are then listed into group_ids.
 */
public class FaceController {
    /**
     * Replaced as a whole after the last page. Until then, and after a failed page, it keeps its
     * earlier list.
     */
    public static List<String> group_ids = new ArrayList<>();
    public static FaceConfigModel faceConfigModel;

    public static void faceDetectInit() {
        // Reset first, so a run that finds no usable config leaves it null and loads no groups.
        faceConfigModel = null;
        Gson gson = new Gson();
        for (SyncApiConfig config : ConfigDatabase.getInstance().query(null, null)) {
            String customJson = config.getCustomJson();
            if (customJson == null || !customJson.contains("tecentCloudConfig")) {
                continue;
            }
            try {
                FaceConfigModel model = gson.fromJson(customJson, FaceConfigModel.class);
                if (model != null && model.getTecentCloudConfig() != null) {
                    faceConfigModel = model;
                    break;
                }
            } catch (RuntimeException e) {
                // A config whose text mentions the key but does not parse is logged and skipped.
                AppLogger.error(e);
            }
        }
        if (faceConfigModel == null) {
            return;
        }
        final List<String> groups = new ArrayList<>();
        loadGroups(0, groups);
    }

    private static void loadGroups(final int offset, final List<String> groups) {
        TencentFaceApi.getGroupList(offset, faceConfigModel, new ApiCallback() {
            @Override
            public void success(ApiRespondData apiRespondData) {
                JsonObject body = new JsonParser().parse(apiRespondData.getRaw()).getAsJsonObject();
                int got = 0;
                if (body.has("GroupInfos") && body.get("GroupInfos").isJsonArray()) {
                    JsonArray infos = body.getAsJsonArray("GroupInfos");
                    for (JsonElement info : infos) {
                        groups.add(info.getAsJsonObject().get("GroupId").getAsString());
                    }
                    got = infos.size();
                }
                // A full page of LIMIT groups may have more behind it, so the next page starts at
                // offset + LIMIT. A shorter page, even an empty one, ends the paging.
                if (got == TencentFaceApi.LIMIT) {
                    loadGroups(offset + got, groups);
                } else {
                    group_ids = groups;
                }
            }

            @Override
            public void error(ApiRespondData apiRespondData) {
                // Paging stops here, and the groups already read are not published.
                AppLogger.log("GetGroupList failed: " + apiRespondData.getAllErrorMessage());
            }
        });
    }
}
