/*
 * Holds the optional filters, date range, sort key and order flag for a reporting search.
 * Instances come only from the nested Builder, because the constructor is private. Each Builder
 * setter writes one field on the object that build() returns and hands back the builder, so calls
 * chain. The getters then read those fields, and the two dates come back as fresh copies. A field
 * that is never set stays null, so readers must treat null as "no filter given".
 */
package com.hp.sync.reporting.search;

import com.hp.cmx.model.metadata.QueryParams;
import com.hp.cmx.model.metadata.WarningFlag;

import java.util.Date;

public final class ReportingQueryParam extends QueryParams {

    private String user;
    private String group;
    private String sharedBy;
    private String sharedWith;
    /**
     * Read only through getStartDate and getEndDate, which return copies, so a caller editing a
     * returned Date leaves these fields unchanged.
     */
    private Date startDate;
    private Date endDate;
    private String file;
    private String shareName;
    private Boolean downloaded;
    /**
     * A Boolean rather than boolean, so null, true and false are three distinct states for whoever
     * reads the query.
     */
    private Boolean order;
    private WarningFlag flag;
    private String sort;

    /**
     * Private, so only the nested Builder can create instances; it can reach this constructor
     * because it is a nested class.
     */
    private ReportingQueryParam() {
        super();
    }

    public String getUser() {
        return user;
    }

    public String getGroup() {
        return group;
    }

    public String getSharedBy() {
        return sharedBy;
    }

    public String getSharedWith() {
        return sharedWith;
    }

    public Date getStartDate() {
        return copyDate(startDate);
    }

    public Date getEndDate() {
        return copyDate(endDate);
    }

    public String getFile() {
        return file;
    }

    public String getShareName() {
        return shareName;
    }

    public Boolean getDownloaded() {
        return downloaded;
    }

    public Boolean getOrder() {
        return order;
    }

    /**
     * Returns the value set through Builder.warningFlag, even though the getter's name differs
     * from the field and the setter.
     */
    public WarningFlag getWarning() {
        return flag;
    }

    /**
     * Overrides the inherited getSort to return this class's own sort field, which only the
     * overriding Builder.sort below writes.
     */
    @Override
    public String getSort() {
        return sort;
    }

    /**
     * Null stays null; otherwise the result is a new Date with the same millisecond value, e.g. a
     * stored 1000 ms gives a separate Date also at 1000 ms.
     */
    private Date copyDate(Date date) {
        if (date == null) {
            return null;
        }
        return new Date(date.getTime());
    }

    public static class Builder extends QueryParams.Builder<ReportingQueryParam> {
        public Builder() {
            super(new ReportingQueryParam());
        }

        /**
         * Each setter below assigns the private field directly on the object build() returns and
         * returns this, e.g. new Builder().user("a").order(true) sets two fields in one chain.
         */
        public ReportingQueryParam.Builder user(String user) {
            build().user = user;
            return this;
        }

        public ReportingQueryParam.Builder group(String group) {
            build().group = group;
            return this;
        }

        public ReportingQueryParam.Builder sharedBy(String sharedBy) {
            build().sharedBy = sharedBy;
            return this;
        }

        public ReportingQueryParam.Builder sharedWith(String sharedWith) {
            build().sharedWith = sharedWith;
            return this;
        }

        public ReportingQueryParam.Builder startDate(Date startDate) {
            build().startDate = startDate;
            return this;
        }

        public ReportingQueryParam.Builder endDate(Date endDate) {
            build().endDate = endDate;
            return this;
        }

        public ReportingQueryParam.Builder file(String file) {
            build().file = file;
            return this;
        }

        public ReportingQueryParam.Builder shareName(String shareName) {
            build().shareName = shareName;
            return this;
        }

        public ReportingQueryParam.Builder downloaded(Boolean downloaded) {
            build().downloaded = downloaded;
            return this;
        }

        public ReportingQueryParam.Builder order(Boolean order) {
            build().order = order;
            return this;
        }

        public ReportingQueryParam.Builder warningFlag(WarningFlag flag) {
            build().flag = flag;
            return this;
        }

        /**
         * Overrides the inherited sort setter so the value lands in this class's sort field, the
         * one getSort above reads.
         */
        @Override
        public ReportingQueryParam.Builder sort(String sort) {
            build().sort = sort;
            return this;
        }
    };
}
