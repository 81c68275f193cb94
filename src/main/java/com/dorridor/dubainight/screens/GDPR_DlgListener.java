/*
 * Callback the consent dialog makes when its OK button is tapped.
 */
package com.dorridor.dubainight.screens;

public interface GDPR_DlgListener {

    void withdrawClickBtnOk();

}
