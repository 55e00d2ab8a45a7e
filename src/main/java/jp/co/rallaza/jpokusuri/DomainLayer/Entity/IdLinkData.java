/*
 * A single shared instance stores the partner type and the query from the last link.
 * getDialBeticsParam joins them into text to append to a URL that already has a query.
 */
package jp.co.rallaza.jpokusuri.DomainLayer.Entity;

/**
 * An id-link deep link (com.example.pillnotes://idlink?...) from a partner app: which partner it
 * came from and its query, turned into the parameters of the service URL.
 */
public class IdLinkData {

    public enum IdLinkType {
        IDLINKTYPE_DIALBETICS("dialbetics");

        private final String value;

        IdLinkType(String value) {
            this.value = value;
        }
    }

    private static final IdLinkData instance = new IdLinkData();

    private IdLinkType idLink;
    private String queryParam = "";

    public static IdLinkData getInstance() {
        return instance;
    }

    public void setIdLink(IdLinkType idLink) {
        this.idLink = idLink;
    }

    public void setQueryParam(String queryParam) {
        // null is stored as "" so getDialBeticsParam can test isEmpty.
        this.queryParam = queryParam == null ? "" : queryParam;
    }

    /**
     * For example, the query "code=abc" gives "&id_link=dialbetics&code=abc".
     */
    public String getDialBeticsParam() {
        // Without a set type, dialbetics is used; with an empty query the result is just
        // "&id_link=dialbetics".
        String params = "&id_link=" + (idLink == null ? IdLinkType.IDLINKTYPE_DIALBETICS : idLink).value;
        if (!queryParam.isEmpty()) {
            params += "&" + queryParam;
        }
        return params;
    }
}
