/*
 * Holds one nested TecentCloudConfig made of two string fields. The outer class is Serializable
 * through Entity, and the nested class declares Serializable itself.
 */
package cn.garravan.valririo.sync.entity;

/** Face recognition settings carried in an api config's customJson. */
public class FaceConfigModel extends Entity {
    private static final long serialVersionUID = 1L;

    /**
     * Null until set. A null value is written to the stream without the nested class being
     * touched.
     */
    private TecentCloudConfig tecentCloudConfig;

    public TecentCloudConfig getTecentCloudConfig() {
        return tecentCloudConfig;
    }

    public void setTecentCloudConfig(TecentCloudConfig tecentCloudConfig) {
        this.tecentCloudConfig = tecentCloudConfig;
    }

    /**
     * Declares no serialVersionUID, so its stream id is computed from the class shape and changes
     * when members are added or removed.
     */
    public static class TecentCloudConfig implements java.io.Serializable {
        private String secretId;
        private String secretKey;

        public String getSecretId() {
            return secretId;
        }

        public void setSecretId(String secretId) {
            this.secretId = secretId;
        }

        public String getSecretKey() {
            return secretKey;
        }

        public void setSecretKey(String secretKey) {
            this.secretKey = secretKey;
        }
    }
}
