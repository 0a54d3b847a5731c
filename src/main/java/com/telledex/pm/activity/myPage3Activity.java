/*
 * Fills the activity with a MOMLView built on it and loaded from moml/myPage3.xml before the view
 * becomes the content.
 */
package com.telledex.pm.activity;

import android.os.Bundle;

import org.fenmevex.moml.framework.pub.core.MOMLActivity;
import org.fenmevex.moml.framework.pub.core.MOMLView;

/** MOML 화면 moml/myPage3.xml */
public class myPage3Activity extends MOMLActivity {
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MOMLView momlView = new MOMLView(this);
		momlView.loadApplication("moml/myPage3.xml");
		setContentView(momlView);
	}
}
