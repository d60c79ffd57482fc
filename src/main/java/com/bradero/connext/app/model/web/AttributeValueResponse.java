/*
 * Carries the result of an attribute-value request as a response event: Gson fills the annotated
 * fields from JSON, and getters and setters expose them. Besides the result in attribute, it
 * echoes the paging values (limit, offset, resultCount) and the search parameters. The copy
 * constructor builds a snapshot of another response.
 */
package com.bradero.connext.app.model.web;

import com.bradero.connext.app.model.Attribute;
import com.bradero.connext.app.model.event.FFTMResponseEvent;

import com.google.gson.annotations.SerializedName;

public class AttributeValueResponse extends FFTMResponseEvent {

	/**
	 * Primitive fields such as the counts, depth and includeCoordChildren stay 0 or false when the
	 * JSON omits them.
	 */
	@SerializedName("resultCount")
    int resultCount;

	@SerializedName("limit")
    int limit;

	@SerializedName("offset")
    int offset;

	@SerializedName("searchText")
    String searchText;

	@SerializedName("depth")
    int depth;

	@SerializedName("parentNode")
    String parentNode;

	@SerializedName("coordUuids")
    String coordUuids;

	@SerializedName("includeCoordChildren")
    boolean includeCoordChildren;

	@SerializedName("orgName")
    String orgName;

	@SerializedName("attribute")
    Attribute attribute;

    public AttributeValueResponse(Object originatedFrom) {
        super(originatedFrom);
    }

    /**
     * Copies the origin and success flag held by FFTMResponseEvent along with every field. Strings
     * are immutable and primitives are copied by value, while attribute goes through Attribute's
     * own copy constructor so the two responses do not share it.
     */
    public AttributeValueResponse(AttributeValueResponse other)
    {
        super(other.originatedFrom);
        this.isSuccessful = other.isSuccessful;
        this.resultCount = other.resultCount;
        this.limit = other.limit;
        this.offset = other.offset;
        this.searchText = other.searchText;
        this.depth = other.depth;
        this.parentNode = other.parentNode;
        this.coordUuids = other.coordUuids;
        this.includeCoordChildren = other.includeCoordChildren;
        this.orgName = other.orgName;
        this.attribute = new Attribute(other.attribute);
    }

    /**
     * Passes null as the origin; Gson uses this no-argument constructor when building the object
     * from JSON.
     */
    public AttributeValueResponse() {
        super(null);
    }

    public int getResultCount() {
        return resultCount;
    }

    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public String getParentNode() {
        return parentNode;
    }

    public void setParentNode(String parentNode) {
        this.parentNode = parentNode;
    }

    public String getCoordUuids() {
        return coordUuids;
    }

    public void setCoordUuids(String coordUuids) {
        this.coordUuids = coordUuids;
    }

    public boolean isIncludeCoordChildren() {
        return includeCoordChildren;
    }

    public void setIncludeCoordChildren(boolean includeCoordChildren) {
        this.includeCoordChildren = includeCoordChildren;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public Attribute getAttribute() {
        return attribute;
    }

    public void setAttribute(Attribute attribute) {
        this.attribute = attribute;
    }
}
