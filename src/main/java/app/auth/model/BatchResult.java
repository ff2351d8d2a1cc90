/*
 * Collects the per-account outcomes of a batch operation as AccountStatusItem entries, with an
 * overall status, an error code and a partial flag. A batch is built from all of a
 * TransactionResponse's challenges, from only its failed ones, from a ready list, or from just an
 * error. AccountOperationResult lists can be appended afterwards.
 */
package app.auth.model;

import java.util.ArrayList;
import java.util.List;

public class BatchResult {
    /**
     * Set only by the TransactionResponse constructor, when the response carries a master account.
     */
    private boolean partial;
    private List<AccountStatusItem> results;
    private String error;
    private String status;

    /**
     * Error-only batch: results stays null.
     */
    public BatchResult(String error) {
        this.status = "FAILURE";
        this.error = error;
    }

    public BatchResult() {
        this.results = new ArrayList();
    }

    /**
     * Status stays null. The given list is used as is and grows with addResults.
     */
    public BatchResult(List<AccountStatusItem> result) {
        this.results = result;
    }

    public BatchResult(TransactionResponse transactionResponse) {
        // A null response becomes FAILURE with ERROR_SERVER_INTERNAL and no results list.
        if (transactionResponse == null) {
            this.status = "FAILURE";
            this.error = "ERROR_SERVER_INTERNAL";
            return;
        }

        // The overall status is SUCCESS even if every item fails, so per-account outcomes are
        // found only in the items.
        this.status = "SUCCESS";
        this.results = new ArrayList();
        List<AccountChallenge> challenges = new ArrayList<AccountChallenge>(transactionResponse.getTransactionResults().values());

        for (AccountChallenge challenge : challenges) {
            // A success needs both the "SUCCESS" status and an account. Any other case yields a
            // failure item whose error message is the error code.
            if (challenge.getStatus().equals("SUCCESS") && challenge.getAccount() != null) {
                results.add(new AccountStatusItem("SUCCESS", challenge.getAccount().getDisplayName(), challenge.getAccount().getAccountId(), null, challenge.getTransactionRefId()));
            } else {
                results.add(new AccountStatusItem("FAILURE", challenge.getErrorCode(), challenge.getTransactionRefId()));
            }
        }

        if (transactionResponse.getMasterAccount() != null) {
            this.partial = true;
        }
    }

    /**
     * Keeps only challenges whose status is "FAILURE". Status is SUCCESS even when the list is
     * empty. The response must be non-null.
     */
    public static BatchResult fromFailures(TransactionResponse transactionResponse) {
        BatchResult batchResult = new BatchResult();
        batchResult.status = "SUCCESS";
        List<AccountChallenge> challenges = new ArrayList<AccountChallenge>(transactionResponse.getTransactionResults().values());

        for (AccountChallenge challenge : challenges) {
            if (challenge.getStatus().equals("FAILURE")) {
                batchResult.results.add(
                        new AccountStatusItem("FAILURE", challenge.getErrorCode(), challenge.getTransactionRefId())
                );
            }
        }

        return batchResult;
    }

    public List<AccountStatusItem> getResults() {
        return this.results;
    }

    public String getError() {
        return this.error;
    }

    public String getStatus() {
        return this.status;
    }

    public boolean isPartial() {
        return partial;
    }

    /**
     * Each operation result becomes an item with no label, appended in order, and this is returned
     * for chaining. The list must exist, which the error-only and null-response paths do not
     * provide.
     */
    public BatchResult addResults(List<AccountOperationResult> operationResults) {
        for (AccountOperationResult operationResult : operationResults) {
            results.add(new AccountStatusItem(operationResult.getStatus(),
                    operationResult.getName(), operationResult.getAccountId(), operationResult.getErrorCode(), null));
        }
        return this;
    }

}
