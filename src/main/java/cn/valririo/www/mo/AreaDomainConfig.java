package cn.valririo.www.mo;

/** One area of the dispatch reply: the address of the account's area (ApiConfig reads "domain"). */
public class AreaDomainConfig implements java.io.Serializable {
    private String account;
    private String domain;

    public String getAccount() {
        return account;
    }

    public String getDomain() {
        return domain;
    }
}
