/*
 * Lets the user create a mode or edit a stored one. A mode is a name plus an ordered list of
 * (label resource id, value) pairs, kept in ModeStore as a JSON string. initViews reads the intent
 * extras and binds the name field and buttons. initData then fills the settings list from defaults
 * or from the stored JSON and wires one row per entry. The first two rows open a picker dialog
 * built by buildOptionList, the rest are on/off switches, and each edit goes straight into the
 * shared settings list. saveMode checks the name, serializes that list and finishes the screen.
 */
package com.alterel.supercleaner.mode;

import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import smarttool.phonecleaner.phoneoptimizer.R;

import app.mode.ModeListActivity;
import app.util.ScreenSettingLabels;
import w4.ModeStore;
import app.dialog.DefaultDialog;
import app.dialog.NotifyDialog;
import app.base.BaseToolbarActivity;

public class NewModeActivity extends BaseToolbarActivity {

	/**
	 * True unless the launching intent passes is_mode_add as false. With mModeKey it decides
	 * whether saveMode checks the name and whether an old entry is removed.
	 */
	boolean isAddMode = false;
	/**
	 * Stored name of the mode being edited; it stays null when adding, and initData tests it to
	 * choose defaults or loading.
	 */
	String mModeKey = null;

	
	EditText mNameEdit;
	Button mSaveButton;
	Button mCancelButton;

	/**
	 * Current value of each row. Entry i belongs to the layout settingLayoutIds[i], so the two
	 * orders must match. first is the label's string resource id; second is a picked value for the
	 * first two rows, or -10/-9 for switches.
	 */
	ArrayList<Pair<Integer, Integer>> settings = new ArrayList<Pair<Integer, Integer>>();

	/**
	 * Row layouts in display order: index 0 and 1 are picker rows, the rest are switches.
	 */
	private int[] settingLayoutIds = new int[] {
		R.id.brightness_layout
		, R.id.screentimeout_layout, R.id.vibrate_layout
		, R.id.wlan_layout, R.id.bluetooth_layout, R.id.mobile_layout, R.id.airplane_layout, R.id.gps_layout
	};
	
	/**
	 * When adding or renaming, a name equal to an existing key or to a reserved name shows a
	 * dialog and saves nothing.
	 */
	private void saveMode() throws JSONException
	{
		// Name checks run only when adding or when the edited name differs from its stored key, so
		// saving an edit under its own name is not rejected as a duplicate of itself.
		if( isAddMode || !mModeKey.equals(mNameEdit.getText().toString()) )
		{
			Map<String, ?> modes = ModeStore.getAllModes();
			String name = mNameEdit.getText().toString();
			for(Map.Entry<String, ?> appValue:modes.entrySet())
			{
				if(appValue.getKey().equals(name))
				{
					DefaultDialog dia = new DefaultDialog(this);
					dia.setMessage(getResources().getString(R.string.dialog_message_mode_exits));
					dia.show();
					return;
				}
			}
			// Reserved names are matched exactly and case-sensitively, so "sleep" passes while
			// "Sleep" is refused.
			if(	0 == name.compareTo("Addnew") || 0 == name.compareTo("General")
						|| 0 == name.compareTo("Long") || 0 == name.compareTo("Sleep") || 0 == name.compareTo("Mycustom")  )
			{
				DefaultDialog dia = new DefaultDialog(this);
				dia.setMessage(getResources().getString(R.string.dialog_message_mode_Invalid));
				dia.show();
				return;
			}
		}
		if( !isAddMode && !mModeKey.equals(mNameEdit.getText().toString()) )
		{
			// Renaming in edit mode drops the old key before the new one is written; an unchanged
			// name simply overwrites its own entry.
			ModeStore.removeMode(mModeKey);
		}
			// Each pair becomes a two-element array in list order, e.g.
			// [[labelId,0],[labelId,15000],[labelId,-9],...]; initData reads this same shape back.
			JSONArray array = new JSONArray();
			for(int i=0; i<settings.size(); ++i )
			{
				JSONArray sub = new JSONArray();
				sub.put(settings.get(i).first);
				sub.put(settings.get(i).second);
				array.put(sub);
			}
		ModeStore.saveModeValue(mNameEdit.getText().toString(), array.toString() );
		
		// The caller receives result code 0 with an intent naming ModeListActivity.
		setResult(0, new Intent(this, ModeListActivity.class));
		finish();
	}
	
	@Override
	public int getContentLayout() {
		return R.layout.new_mode_activity;
	}

	@Override
	public void initViews() {
		Intent intent = getIntent();
		// A missing extra counts as add mode; the key is read only for edits.
		isAddMode = intent.getBooleanExtra("is_mode_add", true);
		if( !isAddMode )
		{
			mModeKey = intent.getStringExtra( "key" );
		}
		bindViews();
	}

	@Override
	public void initData() {
		// Branches on the key, not on isAddMode.
		if(mModeKey== null)
		{
			mNameEdit.setText( getResources().getString( R.string.mode_newmode_name ) );
			settings.clear();
			// Defaults: first row 0, second row 15000, and each switch -9, meaning off.
			settings.add(new Pair<Integer, Integer>(R.string.mode_newmode_screen_setting, 0));
			settings.add(new Pair<Integer, Integer>(R.string.mode_newmode_screen_timeout_setting, 15000));
			settings.add(new Pair<Integer, Integer>(R.string.mode_newmode_volume_switch, -9));
			settings.add(new Pair<Integer, Integer>(R.string.mode_newmode_wifinet_switch, -9));
			settings.add(new Pair<Integer, Integer>(R.string.mode_newmode_bluetooth_switch, -9));
			settings.add(new Pair<Integer, Integer>(R.string.mode_newmode_mobiledata_switch, -9));
			settings.add(new Pair<Integer, Integer>(R.string.mode_newmode_ariplane_switch, -9));
			settings.add(new Pair<Integer, Integer>(R.string.mode_newmode_gps_switch, -9));
		}
		else
		{
			mNameEdit.setText(mModeKey);
			
			try {
				settings.clear();
				String value = ModeStore.getModeValue( mModeKey );
				JSONArray array = new JSONArray( value );
				for(int i=0; i<array.length(); ++i)
				{
					JSONArray sub = array.getJSONArray(i);
					// Values are cast straight to Integer, matching the int values saveMode
					// writes.
					settings.add(new Pair<Integer, Integer>((Integer)sub.get(0), (Integer)sub.get(1)));
				}
			} catch (JSONException e) {
				// Pairs read before the failure stay in the list, and only those rows get bound
				// below.
				e.printStackTrace();
				NotifyDialog dialog = new NotifyDialog(this);
				dialog.setTitle(R.string.error_title);
				dialog.setMessageResource(R.string.error_json_excepton);
				dialog.show();
			}
		}
		// An empty list leaves every row without a label or listener.
		if( settings.size() == 0 )
			return;
		
		for(int i=0; i<settings.size(); ++i)
		{
			View layout = findViewById(settingLayoutIds[i]);
			if(i == 0)
			{
				TextView label = (TextView) layout.findViewById(R.id.label);
				label.setText(settings.get(i).first);
				TextView v = ((TextView) layout.findViewById(R.id.settingvalue));
				v.setText(ScreenSettingLabels.getModeLabel(settings.get(i).second.intValue()));
				// The picker dialog later rewrites this row's value text as well as settings[0].
				layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showSettingPicker(0, null);
					}
				});
			}else if(i == 1){
				TextView label = (TextView) layout.findViewById(R.id.label);
				label.setText(settings.get(i).first);
				TextView v = ((TextView) layout.findViewById(R.id.settingvalue));
				v.setText(ScreenSettingLabels.getModeLabel(settings.get(i).second.intValue()));
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showSettingPicker(1, null);
					}
				});
			}
			else{
				TextView label = (TextView) layout.findViewById(R.id.label);
				label.setText(settings.get(i).first);

				// -10 marks a switch as on, -9 as off
				if(settings.get(i).second == -10)
				{
					// The initial state is set before the change listener is attached further
					// down, so loading does not rewrite the list. A value other than -10 or -9
					// leaves the box as the layout draws it.
					CheckBox c = (CheckBox) layout.findViewById(R.id.switchicon);				
					c.setChecked(true); 
				}
				else if(settings.get(i).second == -9)
				{
					CheckBox c = (CheckBox) layout.findViewById(R.id.switchicon);				
					c.setChecked(false); 
				}
				// Copied to a final local so the anonymous listeners can capture the row index.
				final int position = i;
				layout.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						CheckBox c = (CheckBox) view.findViewById(R.id.switchicon);
						// Clicking anywhere on the row toggles the box. setChecked also fires the
						// change listener attached below, so both listeners write the same -10 or
						// -9 value.
						c.setChecked(c.isChecked()==true? false:true);
						Pair<Integer,Integer> tmp = settings.get(position);
						if(c.isChecked())	{ 
							settings.set(
									position,
									new Pair<Integer, Integer>(tmp.first, -10)
									);
						}
						else{ 
							settings.set(
									position,
									new Pair<Integer, Integer>(tmp.first, -9)
									);
						}
						 
					}					
				});
				
				((CheckBox) layout.findViewById(R.id.switchicon)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean ch) {
						Pair<Integer,Integer> tmp = settings.get(position);
						if(ch){ 
							settings.set(
									position,
									new Pair<Integer, Integer>(tmp.first, -10)
									);
						}
						else{ 
							settings.set(
									position,
									new Pair<Integer, Integer>(tmp.first, -9)
									);
						}
						 
					}
				});
			}
		}
	}
	
	/**
	 * Shows a dialog for row stype (0 or 1) listing fixed options, with the row's current value
	 * marked. Any other stype skips both cases and shows the dialog without title or body.
	 */
	protected void showSettingPicker(final int stype, Object object) {
		DefaultDialog dialog = new DefaultDialog(this);
		LinearLayout optionList = null;
		switch (stype) 
		{
		case 0:{
				final ArrayList<Integer> options = new ArrayList<Integer>();
				// Candidate values for the first row; their text comes from ScreenSettingLabels.
				options.add(0);
				options.add(130);
				options.add(255);

				optionList = buildOptionList( options, settings.get(0).second.intValue() );
				dialog.setTitle(getResources().getString(R.string.mode_newmode_screen_setting));
				final LinearLayout optionList2 = optionList;
				dialog.setButtonListener(new DefaultDialog.ButtonClickListener() {
					
					@Override
					public void onLeftClick() {
						// Child i was built from options.get(i), so the selected child's index
						// gives the chosen value. If the user never tapped an item, nothing is
						// selected, because buildOptionList only draws the mark, and the row keeps
						// its value.
						int count = optionList2.getChildCount();
						for(int i=0; i<count; ++i)
						{
							View v = optionList2.getChildAt(i);
							if(v.isSelected())
							{
								((TextView) findViewById(settingLayoutIds[0]).findViewById(R.id.settingvalue))
									.setText(ScreenSettingLabels.getModeLabel(options.get(i)));
								settings.set(0, new Pair<Integer, Integer>(R.string.mode_newmode_screen_setting, options.get(i)));
								break;
							}
						}
					}
					
					// The right button writes nothing.
					@Override
					public void onRightClick() {
					}
				});
				dialog.setCustomBody(optionList);
				break;
			}
		case 1:{
				final ArrayList<Integer> options = new ArrayList<Integer>();
				// Candidate values for the second row, in ascending order.
				options.add(15000);
				options.add(30000);
				options.add(60000);
				options.add(120000);
				options.add(600000);
				options.add(1800000);

				optionList = buildOptionList( options, settings.get(1).second.intValue() );
				dialog.setTitle(getResources().getString(R.string.mode_newmode_screen_timeout_setting));
				final LinearLayout optionList2 = optionList;
				dialog.setButtonListener(new DefaultDialog.ButtonClickListener() {
					
					@Override
					public void onLeftClick() {
						// Same lookup as the first picker, writing to row 1 instead.
						int count = optionList2.getChildCount();
						for(int i=0; i<count; ++i)
						{
							View v = optionList2.getChildAt(i);
							if(v.isSelected())
							{
								((TextView) findViewById(settingLayoutIds[1]).findViewById(R.id.settingvalue))
								.setText(ScreenSettingLabels.getModeLabel(options.get(i)));
								settings.set(1, new Pair<Integer, Integer>(R.string.mode_newmode_screen_timeout_setting, options.get(i)));
								break;
							}
						}
					}
					
					@Override
					public void onRightClick() {
					}
				});
				dialog.setCustomBody(optionList);
				break;
			}
		}


		dialog.show();		
	}
	
	/**
	 * Must run before initData, which writes to mNameEdit.
	 */
	void bindViews() {
		mNameEdit = (EditText) findViewById(R.id.nameedit);
		mSaveButton = (Button) findViewById(R.id.save);
		mCancelButton = (Button) findViewById(R.id.cancel);

		mSaveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// A JSONException is only logged, and the screen stays open.
					saveMode();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		mCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Leaves without saving or setting a result.
				finish();
			}
		});
	}
	
	/**
	 * Returns a vertical list with one inflated row per option, in option order. The row equal to
	 * selectedVal gets the mode_on image. The picker's left button reads which row is chosen from
	 * View.setSelected, which only a tap sets.
	 */
	LinearLayout buildOptionList(ArrayList<Integer> options, final int selectedVal ) {

		final LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		for( int i = 0; i < options.size(); ++ i )
		{
			View optionItem = getLayoutInflater().inflate(R.layout.mode_setting_list_item, null);
			TextView text = (TextView) optionItem.findViewById(R.id.summary);
			text.setText(ScreenSettingLabels.getModeLabel(options.get(i)) );
			ImageView check = (ImageView) optionItem.findViewById(R.id.check);
			
			if( options.get(i).intValue() == selectedVal )
			{
				check.setImageResource(R.drawable.mode_on);
			}
			else
			{
				check.setImageResource(R.drawable.mode_off);
			}
			
			optionItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clearing every row first keeps at most one row selected; e.g. tapping the
					// third row after the first leaves only the third marked.
					int count = layout.getChildCount();
					for( int i = 0; i < count; ++ i )
					{
						View view = layout.getChildAt(i);
						ImageView check = (ImageView) view.findViewById(R.id.check);
						check.setImageResource(R.drawable.mode_off);
						view.setSelected(false);
					}
					ImageView check = (ImageView) v.findViewById(R.id.check);
					check.setImageResource(R.drawable.mode_on);
					
					v.setSelected(true);
				}
			});
			layout.addView(optionItem);
		}
		return layout;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
}
