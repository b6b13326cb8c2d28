package com.hp.sync.user.search;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.hp.cmx.model.metadata.QueryParams;

import java.util.ArrayList;

import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

/**
 *  Represents a POJO with query parameters for
 *  searching users.
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
public final class UserQueryParams extends QueryParams {

    /** User First Name Filter */
    @NotEmpty
    @Size(min=1)
    private String firstname;

    /** User Last Name Filter */
    @NotEmpty
    @Size(min=1)
    private String lastname;

    /** User groupId Filter */
    @NotEmpty
    @Size(min=1)
    private String groupid;

    /** User group name Filter */
    @NotEmpty
    @Size(min=1)
    private String groupname;

    /** User loginname Filter */
    @NotEmpty
    @Size(min=1)
    private String loginname;

    /** Sync user search Filter */
    @NotEmpty
    @Size(min=1)
    private String search;

    /** Status of users Filter */
    @NotEmpty
    @Size(min=1)
    private ArrayList<Integer> statusTypeIds;

    /** Ascending/Descending order Filter */
    private boolean order;


    /** Ctor */
    private UserQueryParams() {}

    /**
     * Gets first name search filter.
     * @return first name to look for in a collection of users
     */
    public String getFirstName() { return firstname; }

    /**
     * Gets last name search filter.
     * @return last name to look for in a collection of users
     */
    public String getLastName() { return lastname; }

    /**
     * Gets group id search filter.
     * @return group id to look for in a group
     */
    public String getGroupId() { return groupid; }

    /**
     * Gets group name search filter.
     * @return group name to look for in a collection of users
     */
    public String getGroupName() { return groupname; }

    /**
     * Gets login name search filter.
     * @return login name to look for in a collection of users
     */
    public String getLoginName() { return loginname; }

    /**
     * Gets the ascending/descending order search filter.
     * @return ascending to look for in a collection of users
     */
    public boolean getOrder() { return order; }

    /**
     * Gets search filter.
     * @return search to look for in a collection of users
     */
    public String getSearch() { return search; }

    /**
     * Gets status filter.
     * @return status to look for in a collection of users
     */
    public ArrayList<Integer> getStatusTypeIds() { return statusTypeIds; }



    /** UserQueryParams Builder.
     *
     */
    public static class Builder extends QueryParams.Builder<UserQueryParams>{

        /** Ctor */
        public Builder() {
            // Each setter writes into the object that build() returns. A setter only affects the
            // result if build() gives back this same instance.
            super(new UserQueryParams());
        }

        /**
         * Sets the user's first name.
         * @param firstname is the user's first name.
         * @return this updated builder object.
         */
        public Builder firstname(String firstname) {
            // The private field can be assigned here because Builder is nested in UserQueryParams.
            this.build().firstname = firstname;
            return this;
        }

        /**
         * Sets the user's last name.
         * @param lastname is the user's last name.
         * @return this updated builder object.
         */
        public Builder lastname(String lastname) {
            this.build().lastname = lastname;
            return this;
        }

        /**
         * Sets the user's's group id.
         * @param groupid is the user's group id.
         * @return this updated builder object.
         */
        public Builder groupid(String groupid) {
            this.build().groupid = groupid;
            return this;
        }
        
        /**
         * Sets the user's group name.
         * @param groupname is the user's group name.
         * @return this updated builder object.
         */
        public Builder groupname(String groupname) {
            this.build().groupname = groupname;
            return this;
        }
        /**
         * Sets the user's login name.
         * @param loginname is the user's login name.
         * @return this updated builder object.
         */
        public Builder loginname(String loginname) {
            this.build().loginname = loginname;
            return this;
        }

        /**
         * Sets the ascending/descending order.
         * @param order is the ascending/decending order.
         * @return this updated builder object.
         */
        public Builder order(boolean order) {
            // order is a primitive, so it defaults to false and is never null. NON_NULL therefore
            // always includes it in JSON.
            this.build().order = order;
            return this;
        }

        /**
         * Sets the user search.
         * @param search is the user search.
         * @return this updated builder object.
         */
        public Builder search(String search) {
            this.build().search = search;

            return this;
        }

        /**
         * Sets the user status.
         * @param statusTypeIds is an array list of user status type ids.
         * @return this updated builder object.
         */
        public Builder statusTypeIds(ArrayList<Integer> statusTypeIds) {
            // The list is stored by reference, so later changes the caller makes to it show
            // through getStatusTypeIds.
            this.build().statusTypeIds = statusTypeIds;
            return this;
        }
    }
}
