/*
 * Mutable holder for the paging, filtering and sorting values of a product page request. It has no
 * logic of its own, so each value reaches the request exactly as set.
 */
package com.rallato.whatsapp.data.req;

/**
 * Request body for a page of products; a category code of 0 is left out of the request.
 */
public class ReqProductData {
    int userNo;
    int pageNo;
    int pageSize;
    /**
     * Int fields start at 0, so a category code that is never set counts as no category.
     */
    int productCategoryCode;
    int productCategorySubCode;
    String search;
    /**
     * Takes the string of a SortType, for example new from SortType.NEW.
     */
    String orderBy;

    public int getUserNo() {
        return userNo;
    }

    public void setUserNo(int userNo) {
        this.userNo = userNo;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getProductCategoryCode() {
        return productCategoryCode;
    }

    public void setProductCategoryCode(int productCategoryCode) {
        this.productCategoryCode = productCategoryCode;
    }

    public int getProductCategorySubCode() {
        return productCategorySubCode;
    }

    public void setProductCategorySubCode(int productCategorySubCode) {
        this.productCategorySubCode = productCategorySubCode;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
