/*
 * A FragmentActivity base that hosts a stack of BaseFragment screens in one container view and
 * logs each lifecycle step. onCreate hides the title bar and caches the application context and
 * the support FragmentManager; subclasses must then set the container id with setContentViewId
 * before addFragment or switchFragment. Each fragment is tagged, and named on the back stack, by
 * its FragmentType name, which popFragment turns back into a FragmentType to read its back type.
 * onDestroy also clears the async UI flag on JoypleAuthService.
 */
package com.galvano.platform.account.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galvano.platform.account.JoypleAuthService;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

public class JoypleActivity extends FragmentActivity implements BaseFragmentSupport {
	/**
	 * Prepended to every log message; in the v calls it becomes part of the format string.
	 */
	private static String TAG = JoypleUtil.GetClassTagName(JoypleActivity.class);
	protected Context _context;
	protected FragmentManager _fragmentManager;
	/**
	 * Container view id used by addFragment and switchFragment; it stays 0 until setContentViewId
	 * is called.
	 */
	protected int _contentViewId;

	/**
	 * 인스턴스 생성때 초기화 해야될 것들은 여기서
	 */
	private void initialize() {
		// Keeps a context already set, for example by a subclass, and otherwise uses the
		// application context rather than the activity.
		if (_context == null)
			_context = this.getApplicationContext();

		_fragmentManager = this.getSupportFragmentManager();
	}

	protected void setContentViewId(int id) {
		_contentViewId = id;
	}

	public void hideSoftKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void showSoftkeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, 0);
	}

	/**
	 * Fragment transaction
	 * 
	 * @param fragment
	 */
	@Override
	public void addFragment(BaseFragment fragment) {
		FragmentTransaction ft = _fragmentManager.beginTransaction();
		// Adds without a back-stack entry, so this screen is not counted by popFragment and is not
		// popped back to.
		ft.add(_contentViewId, fragment, fragment.getFragmentType().name());
		ft.commit();
	}

	@Override
	public void switchFragment(BaseFragment fragment) {
		FragmentTransaction ft = _fragmentManager.beginTransaction();
		FragmentType type = fragment.getFragmentType();

		// The two Facebook restriction screens appear without slide animations; all others slide
		// in, with separate animations for the back direction.
		if (type != FragmentType.JOYPLE_FACEBOOK_RESTRICTION && type != FragmentType.JOYPLE_FACEBOOK_RESTRICTION_LINK) {
			ft.setCustomAnimations(JR.anim("layout_leftin"), JR.anim("layout_leftout"), JR.anim("layout_rightin"), JR.anim("layout_rightout"));
		}

		ft.replace(_contentViewId, fragment, fragment.getFragmentType().name());
		// The back-stack name must be a FragmentType name, since popFragment parses it with
		// valueOf, which throws on any other name.
		ft.addToBackStack(fragment.getFragmentType().name());
		// commitAllowingStateLoss lets the switch run even after state is saved, at the cost of
		// losing the change if the activity is later restored.
		ft.commitAllowingStateLoss();
	}

	@Override
	public boolean popFragment() {
		int cnt = _fragmentManager.getBackStackEntryCount();

		// Only with more than one entry is the top entry checked for a PASS back type.
		if (cnt > 1) { // 1이하 이면 첫번째 Fragment 만 백스택에 가지고 있는 상태임!!
			FragmentManager.BackStackEntry entry = _fragmentManager.getBackStackEntryAt(cnt - 1);
			JoypleLogger.d(TAG + "Fragment back name : " + entry.getName());
			FragmentType fragType = FragmentType.valueOf(entry.getName());
			FragmentType.BackType backType = fragType.getBackType();

			if (FragmentType.BackType.PASS == backType) {
				entry = _fragmentManager.getBackStackEntryAt(cnt - 2);
				// The pop is inclusive. With stack A,B,C and C marked PASS, both B and C go,
				// leaving A, and false is returned.
				_fragmentManager.popBackStack(entry.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
				return false;
			}
		}

		// Otherwise exactly one entry is popped: immediately with three or more entries,
		// asynchronously otherwise; e.g. with two entries the top goes and one remains. True is
		// returned even when the stack is empty and nothing is popped.
		if (cnt >= 3) {
			_fragmentManager.popBackStackImmediate();
		} else {
			_fragmentManager.popBackStack();
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 상단바 안보이게 처리
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		initialize();

		JoypleLogger.v(TAG + "%s", "onCreate, bundle:" + savedInstanceState);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		JoypleLogger.v(TAG + "%s", "onAttachFragment");
	}

	@Override
	protected void onStart() {
		super.onStart();
		JoypleLogger.v(TAG + "%s", "onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		JoypleLogger.v(TAG + "%s", "onRestart");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		JoypleLogger.v(TAG + "%s", "onRestoreInstanceState:" + savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent is logged as the text NULL.
		JoypleLogger.v(TAG + "onActivityResult, requestCode:%d resultCode:%d intentData:%s", requestCode, resultCode, data == null ? "NULL" : data.toString());
	}

	@Override
	protected void onResume() {
		super.onResume();
		JoypleLogger.v(TAG + "%s", "onResume");
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		JoypleLogger.v(TAG + "%s", "onResumeFragments");
	}

	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
		super.startActivityFromFragment(fragment, intent, requestCode);
		JoypleLogger.v(TAG + "%s", "startActivityFromFragment");
	}

	@Override
	public void onBackPressed() {
		// The framework back handling pops the fragment back stack itself, without going through
		// popFragment.
		super.onBackPressed();
		JoypleLogger.v(TAG + "%s", "onBackPressed");
	}

	@Override
	protected void onPause() {
		super.onPause();
		JoypleLogger.v(TAG + "%s", "onPause");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		JoypleLogger.v(TAG + "onSaveInstanceState:%s", outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
		JoypleLogger.v(TAG + "%s", "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		JoypleLogger.v(TAG + "%s", "onDestroy");
		// Runs on every destroy, including one caused by a configuration change, so the flag is
		// cleared even if the activity is recreated.
		JoypleAuthService.GetInstance().setAsyncJoypleUI(false);
	}
}
