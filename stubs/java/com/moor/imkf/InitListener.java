// Stand-in for the 7moor customer-service SDK (com.moor.imkf, not served): how IMChatManager.init ends.
package com.moor.imkf;

public interface InitListener {

    void oninitSuccess();

    void onInitFailed();
}
