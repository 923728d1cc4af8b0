package com.nd.hy.android.hermes.frame.loader.util;

/**
 * A where clause with its parameters and an order clause, for loaders and ModelDao.
 */
public class ProviderCriteria {

    private final String mWhereClause;
    private final String[] mWhereParams;
    private final String mOrderClause;

    public ProviderCriteria(String whereClause, String[] whereParams, String orderClause) {
        mWhereClause = whereClause;
        mWhereParams = whereParams;
        mOrderClause = orderClause;
    }

    public String getWhereClause() {
        return mWhereClause;
    }

    public String[] getWhereParams() {
        return mWhereParams;
    }

    public String getOrderClause() {
        return mOrderClause;
    }
}
