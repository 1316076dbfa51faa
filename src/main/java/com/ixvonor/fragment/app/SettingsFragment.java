/*
 * Builds the settings screen as a RecyclerView of rows backed by the single global DaoAppSetting
 * row. getAvailableSettings decides which setting titles apply, onCreateView loads the global row
 * and turns each title into a row element through MAP_HANDLER_SETTINGS, and each element inflates
 * its content under the row's ll_generic_parent when bound. The fingerprint row saves its switch
 * only after a successful authentication, while the open-app-with row renders a radio list through
 * onConfigureRadioList and saves the chosen API value at once. Both rows write back through
 * insertOrReplace on the same DaoAppSetting instance.
 */
package com.ixvonor.fragment.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvonor.adapter.HeterogeneousAdapter;
import com.ixvonor.api.iOrderClient;
import com.ixvonor.data.DaoAppSetting;
import com.ixvonor.data.Venue;
import com.ixvonor.types.EOpenAppWith;
import com.ixvonor.utilities.PasswordAbstraction;
import com.ixvonor.wla.ElementProcessor;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.CoreActivity;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.dialogs.LocationProgressDialog;
import com.obtavo.txdvenues.fragments.BaseFragment;
import com.obtavo.txdvenues.layouts.ProductContainerLayout;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.obtavo.util.DividerItemDecoration;
import com.obtavo.util.Util;
import com.alnomex.util.FingerprintHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SettingsFragment extends BaseFragment
{

	/**
	 * Returns a read-only list of titles in display order; the fingerprint title comes first and
	 * only when a venue is given, it can order, password abstraction is possible and native login
	 * is in use, while the open-app-with title is always present. Each title is also a key into
	 * MAP_HANDLER_SETTINGS.
	 */
	public static final List<String> getAvailableSettings(Venue pConfig, Context c)
	{

		List<String> lAvailable = new ArrayList<>(0);

		if (pConfig != null && pConfig.getCanOrder() && PasswordAbstraction.isAbstractionPossible(c) && StyleHelper.getInstance().isUseNativeLogin(c))
		{

			lAvailable.add(FINGERPRINT_SETTING);

		}

		lAvailable.add(OPEN_APP_WITH_SETTING);

		return Collections.unmodifiableList(lAvailable);

	}

	/**
	 * Primary key of the one DaoAppSetting row holding app-wide settings; onCreateView loads it by
	 * this id.
	 */
	public final static Long GLOBAL_SETTING_ID = -1L;

	public static final String FINGERPRINT_SETTING = "Finger Print Authentication";

	public final static String FINGERPRINT_SETTING_SUBTITLE = "Authenticate checkout using finger print reader";

	public final static String OPEN_APP_WITH_SETTING = "Open App With ";

	/**
	 * Labels are built once when the class initialises, from the venue phrases StyleHelper returns
	 * at that moment in lower case; a phrase of "Store" would give "Nearest store".
	 */
	public final static Map<EOpenAppWith, String> OPEN_APP_WITH_SETTING_LABELS = Collections.unmodifiableMap(new HashMap<EOpenAppWith, String>()
	{{

		put(EOpenAppWith.NEAREST, "Nearest "+StyleHelper.getInstance().getGlobalVenuePhrase().toLowerCase());
		put(EOpenAppWith.FAVOURITES, "Latest 'favourite' "+StyleHelper.getInstance().getGlobalVenuePhrase().toLowerCase()+" visited");
		put(EOpenAppWith.NEARBY, "List of nearby "+StyleHelper.getInstance().getGlobalPluralVenuePhrase().toLowerCase());
		put(EOpenAppWith.BROWSE_ALL, "Browse all "+StyleHelper.getInstance().getGlobalPluralVenuePhrase().toLowerCase());

	}});

	/**
	 * The order in which the EOpenAppWith items will be rendered by onConfigureRadioList
	 */
	private final static EOpenAppWith[] ORDER_RENDER = new EOpenAppWith[]
	{

		EOpenAppWith.NEARBY,
		EOpenAppWith.BROWSE_ALL,
		EOpenAppWith.FAVOURITES,
		EOpenAppWith.NEAREST,

	};

	/**
	 * Returns the position of pRadioEnum in ORDER_RENDER, stopping at the first match, or -1 when
	 * it is absent or null; NEAREST gives 3 and NEARBY gives 0. That position is both the radio
	 * index for onConfigureRadioList and the child index under ll_values.
	 */
	public static final int getRenderIndex(EOpenAppWith pRadioEnum)
	{

		int lResult = -1;

		for (int i = 0; i < ORDER_RENDER.length; i++)
		{

			if (lResult < 0)
			{

				if (ORDER_RENDER[i].equals(pRadioEnum))
				{

					lResult = i;

				}

			}
			else
			{

				break;

			}

		}

		return lResult;

	}

	/**
	 * True only when location services are available and both fine and coarse location permissions
	 * are granted; the checks short-circuit in that order.
	 */
	public static final boolean isDeviceLocationPlausible(Activity context)
	{

		return LocationProgressDialog.isLocationServicesAvailable(context) &&
			ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
			ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

	}

	/**
	 * Delegates with no descriptions, so every description line is hidden.
	 */
	public static void onConfigureRadioList(ViewGroup pViewGroup, Activity context, List<Pair<String, String>> pLabelValuePairs, int pCurrentValue, IRadioListCallback pCallback)
	{

		onConfigureRadioList(pViewGroup, context, pLabelValuePairs, null, pCurrentValue, pCallback);

	}

	/**
	 * Adds one row per label/value pair, checks the row whose index equals pCurrentValue, and
	 * wires each row so a tap reports the choice and checks only that row. A pCurrentValue of -1
	 * or past the end leaves every button unchecked.
	 */
	public static void onConfigureRadioList(ViewGroup pViewGroup, Activity context, List<Pair<String, String>> pLabelValuePairs, List<String> pDescriptions, int pCurrentValue, IRadioListCallback pCallback)
	{

		// The list layout is attached to pViewGroup, so each call adds another copy to that
		// parent; SettingElement clears it before each bind.
		View lProductView = LayoutInflater.from(context).inflate(R.layout.listitem_wla_list, pViewGroup, true);
		LinearLayout lProductListView = (LinearLayout)lProductView.findViewById(R.id.ll_values);

		// Remove any previous views..
		lProductListView.removeAllViews();

		// Create a map of choice labels to their radio buttons.
		Map<String, RadioButton> lCategoryCheckBoxMap = new HashMap<String, RadioButton>(0);

		for (int i = 0; i < pLabelValuePairs.size(); i++)
		{

			final int lPosition = i;
			// Each choice row is inflated without a parent and appended at the end of the loop, so
			// rows appear in the order of pLabelValuePairs.
			View lChoiceView = LayoutInflater.from(context).inflate(R.layout.listitem_wla_enum_checkbox, null, false);

			//Get reference to the variables on the choice view.
			final ProductContainerLayout lLinearChoice = (ProductContainerLayout)lChoiceView.findViewById(R.id.rl_choiceContainer);
			final TextView lTxtChoiceTitle = (TextView)lChoiceView.findViewById(R.id.txtChoiceTitle);
			final TextView lTxtChoiceDescription = (TextView)lChoiceView.findViewById(R.id.txtChoiceDescription);
			final RadioButton lCheckBox = (RadioButton)lChoiceView.findViewById(R.id.cb_radioButton);

			// Buttons are keyed by label, so labels need to be distinct; a repeated label replaces
			// the earlier button in the map, and later taps no longer uncheck it.
			lCategoryCheckBoxMap.put(pLabelValuePairs.get(i).first, lCheckBox);

			lTxtChoiceTitle.setText(pLabelValuePairs.get(i).first);
			StyleHelper.getInstance().setStyledListViewRow(lLinearChoice, false);
			StyleHelper.getInstance().setStyledTableViewPrimaryText(lTxtChoiceTitle);
			StyleHelper.getInstance().setStyledTableViewRowDetailTitle(lTxtChoiceDescription);
			StyleHelper.getInstance().setStyledRadioButton(lCheckBox);

			if (i == pCurrentValue)
			{

				lCheckBox.setChecked(true);

			}

			// Descriptions line up with pairs by index; when the list is null or shorter, the
			// remaining rows hide their description line.
			if (pDescriptions != null && pDescriptions.size() > i)
			{

				lTxtChoiceDescription.setText(pDescriptions.get(i));
				lTxtChoiceDescription.setVisibility(View.VISIBLE);

			}
			else
			{

				lTxtChoiceDescription.setVisibility(View.GONE);

			}

			// On select the clicked value, all others should deselect.
			lLinearChoice.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					if (pCallback != null)
					{

						// The callback runs before the buttons are updated, with the tapped index
						// and its label/value pair.
						pCallback.onChoice(lPosition, pLabelValuePairs.get(lPosition));

					}

					for (Map.Entry<String, RadioButton> lItem : lCategoryCheckBoxMap.entrySet())
					{

						// Matching ignores case, so any row whose label equals the tapped label in
						// another case also stays checked.
						lItem.getValue().setChecked(lItem.getKey().equalsIgnoreCase(pLabelValuePairs.get(lPosition).first));

					}

					// Disregard checkbox touch and force it to be checked...
					lCheckBox.setChecked(true);

				}

			});

			lProductListView.addView(lChoiceView);

		}

		//Somehow steal the focus before the Keyboard appears when any EditText Fields are on screen.
		View lStealFocus = lProductView.findViewById(R.id.et_steal_focus);
		// The hidden field under et_steal_focus hides the soft keyboard whenever it gains focus.
		lStealFocus.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{

				// Hide the screen keyboard/keypad
				if (hasFocus)
				{

					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				}

			}

		});

	}

	/**
	 * Maps each title from getAvailableSettings to a factory for its row; onCreateView uses the
	 * result of get directly, so every title that can be offered needs an entry here.
	 */
	private static final Map<String, ISettingsHandler> MAP_HANDLER_SETTINGS = new HashMap<String, ISettingsHandler>()
	{{

		// Mechanism to sort out choice of binding or not retrieving certain information.
		put(FINGERPRINT_SETTING, new ISettingsHandler()
		{

			@Override
			public HeterogeneousAdapter.Element getHandler(final DaoAppSetting pDaoAppSetting, final Activity pActivity)
			{

				// Return the new SettingElement instance allowing for the "FINGERPRINT_SETTING" to be bound...
				return new SettingElement(FINGERPRINT_SETTING)
				{

					@Override
					public void onBindViewHolder(RecyclerView.ViewHolder holder)
					{

						// A new PasswordAbstraction is made on each bind, so the activity passed
						// in must be a CoreActivity or the cast fails.
						final PasswordAbstraction lPasswordAbstraction = new PasswordAbstraction((CoreActivity)pActivity);

						// Call super-operation post-configuration...
						super.onBindViewHolder(holder);

						// Generate inline boolean (label w/switch)...
						View lListItem = LayoutInflater.from(pActivity).inflate(R.layout.listitem_wla_boolean, (ViewGroup)holder.itemView.findViewById(R.id.ll_generic_parent), true);

						// Update the text associated with the view...
						TextView lLabelView = (TextView)lListItem.findViewById(R.id.tv_inline_label);
						lLabelView.setText(FINGERPRINT_SETTING_SUBTITLE);

						// Set style...
						StyleHelper.getInstance().setStyledTableViewPrimaryText(lLabelView);

						// Get handler to switch component...
						final SwitchCompat lSwitchView = (SwitchCompat)lListItem.findViewById(R.id.sw_bool);

						// Set style...
						StyleHelper.getInstance().setStyledSwitchCompat(lSwitchView);

						// Set switch...
						lSwitchView.setChecked(pDaoAppSetting.getFingerPrintSetting());

						// Without password abstraction the switch still shows the saved value but
						// is disabled, so it cannot be changed.
						if (PasswordAbstraction.isAbstractionPossible(pActivity))
						{

							// The flag marks an authentication in progress; together with the
							// disabled switch, a second tap during that time starts no second
							// prompt.
							final AtomicBoolean lAtomicBoolean = new AtomicBoolean(false);

							lSwitchView.setOnClickListener(new View.OnClickListener()
							{

								@Override
								public void onClick(View v)
								{

									synchronized (lAtomicBoolean)
									{
										if (!lAtomicBoolean.get())
										{
											lSwitchView.setEnabled(false);
											lAtomicBoolean.set(true);
											// CompoundButton toggles itself before the click
											// listener runs, so this is the value the user asked
											// for, not the saved one.
											final boolean lIsChecked = lSwitchView.isChecked();
											lPasswordAbstraction.auth("Secure Payment", "Please authenticate to continue.", new PasswordAbstraction.IAuthenticationListener()
											{
												@Override
												public void onAuthenticationResult(List<String> pListPassword, boolean pSuccess)
												{
													synchronized (lAtomicBoolean)
													{
														// The setting is saved only when authentication
														// succeeds and yields at least one password; any
														// other result flips the switch back to its state
														// before the tap.
														if (pSuccess && !pListPassword.isEmpty())
														{

															Accessor.getCurrent().getDaoSession().runInTx(new Runnable()
															{
																@Override
																public void run()
																{

																	// The shared DaoAppSetting object is changed first,
																	// then insertOrReplace stores that same row inside
																	// the transaction.
																	pDaoAppSetting.setFingerPrintSetting(lIsChecked);
																	Accessor.getCurrent().getDaoSession().getDaoAppSettingDao().insertOrReplace(pDaoAppSetting);

																}
															});
														}
														else
														{
															lSwitchView.setChecked(!lIsChecked);
														}
														// Clearing the flag and re-enabling the switch
														// happen for both outcomes, so the next tap can
														// start a new authentication.
														lAtomicBoolean.set(false);
														lSwitchView.setEnabled(true);
													}
												}
											});
										}
									}

								}

							});
						}
						else
						{
							lSwitchView.setEnabled(false);
						}

					}

				};

			}

		});

		// Mechanism to sort out choice of binding or not retrieving certain information.
		put(OPEN_APP_WITH_SETTING, new ISettingsHandler()
		{

			@Override
			public HeterogeneousAdapter.Element getHandler(final DaoAppSetting pDaoAppSetting, final Activity pActivity)
			{

				return new SettingElement("Screen displayed when the app is first opened:")
				{

					@Override
					public void onBindViewHolder(RecyclerView.ViewHolder holder)
					{

						// Call super-operation post-configuration...
						super.onBindViewHolder(holder);

						// Pairs hold the display label and API string of each option in
						// ORDER_RENDER order, so list positions match getRenderIndex.
						List<Pair<String, String>> lLocationChoices = new ArrayList<>();

						for (EOpenAppWith lOpenAppWith : ORDER_RENDER)
						{

							lLocationChoices.add(new Pair<>(OPEN_APP_WITH_SETTING_LABELS.get(lOpenAppWith), lOpenAppWith.getApiEquivalent()));

						}

						// Select the stored choice, falling back to the configured default.
						final int lIndex = getRenderIndex(iOrderClient.isValidEntity(pDaoAppSetting.getOpenAppWith()) ? Util.getApiEnumForString(EOpenAppWith.class, pDaoAppSetting.getOpenAppWith()) : Util.getApiEnumForString(EOpenAppWith.class, StyleHelper.getInstance().getOpenAppWithDefaultSetting()));

						// When the resolved value is not in ORDER_RENDER, lIndex is -1 and no
						// radio starts checked.
						onConfigureRadioList((ViewGroup)holder.itemView.findViewById(R.id.ll_generic_parent), pActivity, lLocationChoices, lIndex,
							new IRadioListCallback()
							{
								@Override
								public void onChoice(int pIndex, Pair<String, String> pSelected)
								{
									// The API string from the pair is stored, and the row is
									// written at once with no transaction or confirmation.
									pDaoAppSetting.setOpenAppWith(pSelected.second);
									Accessor.getCurrent().getDaoSession().getDaoAppSettingDao().insertOrReplace(pDaoAppSetting);
								}
							});

						// If user doesn't have the ACL's to the location options, then disabled...
						if (!isDeviceLocationPlausible(pActivity))
						{

							LinearLayout lCategoriesLinearLayout = (LinearLayout)holder.itemView.findViewById(R.id.ll_values);
							// The NEAREST option is found by its render index, which is its child
							// position in ll_values because onConfigureRadioList adds rows in list
							// order.
							View lCategoryGrouping = lCategoriesLinearLayout.getChildAt(getRenderIndex(EOpenAppWith.NEAREST));
							TextView lTxtChoiceTitle = (TextView)lCategoryGrouping.findViewById(R.id.txtChoiceTitle);
							lTxtChoiceTitle.setTextColor(ElementProcessor.DISABLED_COLOR);
							ProductContainerLayout lLinearChoice = (ProductContainerLayout)lCategoryGrouping.findViewById(R.id.rl_choiceContainer);
							RadioButton lCheckBox = (RadioButton)lCategoryGrouping.findViewById(R.id.cb_radioButton);
							// Disabling the button and removing the row's click listener stop this
							// option from being chosen, while its title is greyed with the shared
							// disabled colour.
							lCheckBox.setEnabled(false);
							lLinearChoice.setOnClickListener(null);

						}

					}

				};

			}

		});

	}};

	/**
	 * Assigned inside the transaction in onCreateView; runInTx runs the runnable on the calling
	 * thread before returning, so the adapter exists when the RecyclerView is set up.
	 */
	private HeterogeneousAdapter mHeterogeneousAdapter;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
	{

		// Inflate the fragment
		final View lView = inflater.inflate(R.layout.fragment_settings, container, false);

		// Set styles...
		StyleHelper.getInstance().setStyledViewBackground(lView);

		setBarTitle("Settings");

		// The current venue, the global settings row and the adapter are all read or built inside
		// one database transaction.
		Accessor.getCurrent().getDaoSession().runInTx(new Runnable()
		{

			@Override
			public void run()
			{
				// Retrieve the current venue and the global settings.
				Venue lConfig = Accessor.getCurrent().getCurrentVenue();
				// Accessor creates the global row at start, so load finds it.
				DaoAppSetting lSettings = Accessor.getCurrent().getDaoSession().getDaoAppSettingDao().load(GLOBAL_SETTING_ID);
				// Define the available settings
				final List<String> lSettingStrings = getAvailableSettings(lConfig, getActivity());
				// Build the adapter for the available settings.
				mHeterogeneousAdapter = new HeterogeneousAdapter<>(new ArrayList<HeterogeneousAdapter.Element>()
				{{
						for (String lTitle : lSettingStrings)
						{

							//Special case scenario if device does not have finger print capabilities.
							if (!lTitle.equals(FINGERPRINT_SETTING) || (lTitle.equals(FINGERPRINT_SETTING) && FingerprintHelper.fingerPrintIsEnabled(getActivity())))
							{

								// Every element gets the same lSettings object, so a change saved
								// by one row is seen by the other.
								add(MAP_HANDLER_SETTINGS.get(lTitle).getHandler(lSettings, getActivity()));

							}

						}

					}});

			}

		});

		RecyclerView lListingViews = (RecyclerView)lView.findViewById(R.id.rv_settings);
		lListingViews.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, 0));
		lListingViews.setLayoutManager(new LinearLayoutManager(getActivity()));
		lListingViews.setItemAnimator(new DefaultItemAnimator());
		mHeterogeneousAdapter.notifyDataSetChanged();
		lListingViews.setAdapter(mHeterogeneousAdapter);

		// Return the view
		return lView;
	}

	/**
	 * Factory that builds the row element for one setting from the shared settings row and the
	 * hosting activity.
	 */
	private interface ISettingsHandler
	{

		HeterogeneousAdapter.Element getHandler(DaoAppSetting pDaoAppSetting, Activity pActivity);

	}

	/**
	 * A settings row whose header shows its caption. The header is hidden when the caption is not
	 * a valid entity. Subclasses add their own content under ll_generic_parent after calling
	 * super, which first removes the content of an earlier bind.
	 */
	public static abstract class SettingElement extends HeterogeneousAdapter.Element
	{

		private final String mCaptionTitle;

		public SettingElement(String pCaptionTitle)
		{

			mCaptionTitle = pCaptionTitle;

		}

		/**
		 * All setting rows share the subheading layout, and the method is final so subclasses
		 * cannot change it.
		 */
		@Override
		public final int getResourceId()
		{

			return R.layout.listitem_subheading;

		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder)
		{

			final ViewGroup lViewGroup = (ViewGroup)holder.itemView.findViewById(R.id.ll_generic_parent);

			// Drop what an earlier bind of this recycled row added under its header.
			lViewGroup.removeViews(1, lViewGroup.getChildCount() - 1);

			// Set style of the view group...
			StyleHelper.getInstance().setStyledListViewRow(lViewGroup, false);

			final TextView lHeaderTitle = (TextView)holder.itemView.findViewById(R.id.txtSectionHeader);
			lHeaderTitle.setText(getCaptionTitle());
			// GONE removes the header's space as well when iOrderClient does not treat the caption
			// as valid.
			lHeaderTitle.setVisibility(iOrderClient.isValidEntity(getCaptionTitle()) ? View.VISIBLE : View.GONE);

			// Set text style...
			StyleHelper.getInstance().setStyledTableViewPrimary(lHeaderTitle);

		}

		private final String getCaptionTitle()
		{

			return mCaptionTitle;

		}

	}

	/**
	 * Receives the index of the tapped row in the pairs list and its label/value pair;
	 * onConfigureRadioList skips it when null.
	 */
	public interface IRadioListCallback
	{

		void onChoice(int pIndex, Pair<String, String> pSelectedItem);

	}

}
