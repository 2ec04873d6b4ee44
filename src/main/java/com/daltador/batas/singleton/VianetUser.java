/*
 * Holds either the result of a customer lookup or the result of a transaction for one provider
 * account. One constructor takes customer id, name, message, amount and a list of renewal plans;
 * the other takes transaction number, process id, SCT_TXN_ID and cost price. Fields the chosen
 * constructor does not set stay null until their setters run. The plan list is kept as the
 * reference passed in, so later changes to that list show through getRenewalPlanList. RenewalPlan
 * holds a plan id, name and amount that never change after construction.
 */
package com.daltador.batas.singleton;

import java.util.List;

public class VianetUser {
    private String customerId,customerName,message,amount;
    private List<RenewalPlan> renewalPlanList;

    public VianetUser(String customerId, String customerName, String message, String amount, List<RenewalPlan> renewalPlanList) {
        this.customerId = customerId;
        this.customerName = customerName;
        this.message = message;
        this.amount = amount;
        this.renewalPlanList = renewalPlanList;
    }
    private String SCT_TXN_ID,PROCESS_ID,transaction_no,CostPrice;

    public String getTransaction_no() {
        return transaction_no;
    }

    public void setTransaction_no(String transaction_no) {
        this.transaction_no = transaction_no;
    }

    /**
     * Arguments arrive as transaction_no, PROCESS_ID, SCT_TXN_ID, costPrice, an order that differs
     * from the field declaration, so callers must follow this parameter order.
     */
    public VianetUser(String transaction_no, String PROCESS_ID, String SCT_TXN_ID, String costPrice) {
        this.transaction_no = transaction_no;
        this.PROCESS_ID = PROCESS_ID;
        this.SCT_TXN_ID = SCT_TXN_ID;
        this.CostPrice = costPrice;
    }

    public String getPROCESS_ID() {
        return PROCESS_ID;
    }

    public void setPROCESS_ID(String PROCESS_ID) {
        this.PROCESS_ID = PROCESS_ID;
    }

    public String getSCT_TXN_ID() {
        return SCT_TXN_ID;
    }

    public String getCostPrice() {
        return CostPrice;
    }

    public void setCostPrice(String costPrice) {
        CostPrice = costPrice;
    }

    public void setSCT_TXN_ID(String SCT_TXN_ID) {
        this.SCT_TXN_ID = SCT_TXN_ID;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getMessage() {
        return message;
    }

    public String getAmount() {
        return amount;
    }

    public List<RenewalPlan> getRenewalPlanList() {
        return renewalPlanList;
    }

    public static class RenewalPlan{
        private String planId, planName, planAmount;


        public RenewalPlan(String planId, String planName, String planAmount) {
            this.planId = planId;
            this.planName = planName;
            this.planAmount = planAmount;
        }

        public String getPlanId() {
            return planId;
        }

        public String getPlanName() {
            return planName;
        }

        public String getPlanAmount() {
            return planAmount;
        }
    }
}
