/*
 * Builds a HeterogeneousAdapter for a rewards list: a title row, a supporting-text row and then
 * one card per reward whose state is not HIDDEN, in the order left by sorting the shared dataset
 * in place. Each card uses either an inline or a bookmark layout, chosen once per build from the
 * configured indicator style. Both layouts first go through bindRewardBase for the common fields,
 * stepper and call-to-action, then add their own basket-count display. The list given to the
 * constructor is kept, not copied, and updateData and the sort both mutate it. Tapping a card's
 * button passes the reward and the stepper quantity to the listener.
 */
package com.alnomex.loyalty.rewards.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvonor.adapter.HeterogeneousAdapter;
import com.ixvonor.api.iOrderClient;
import com.ixvonor.data.RewardItem;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.obtavo.txdvenues.views.StepperView;
import com.obtavo.util.Util;
import com.alnomex.logs.FirebaseAnalyticsLogs;
import com.alnomex.logs.LoyaltyRewardsLogsType;
import com.alnomex.loyalty.rewards.mvp.view.RewardsSorter;
import com.alnomex.reward.RewardHelper;
import com.alnomex.reward.RewardsListListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RewardsListAdapterBuilder
{
  /**
   * Used to load icon drawables, to format expiry dates and as the context for analytics events.
   */
  private Context mContext;
  /**
   * Field initialisers run once at construction, so both stepper colours reflect the StyleHelper
   * button colour at that moment, not at bind time; the disabled one is the same colour passed
   * through findColor with 0.35f.
   */
  private final int STEPPER_DISABLED_COLOR = Util.findColor( StyleHelper.getInstance().getButtonBackgroundColor(), 0.35f);
  private final int STEPPER_ENABLED_COLOR = Util.findColor( StyleHelper.getInstance().getButtonBackgroundColor());
  /**
   * The caller's own list: updateData clears and refills it and sortRewardsList reorders it, so
   * those changes are visible to whoever passed it in.
   */
  private List<RewardItem> mDataset;
  private RewardsListListener mListener;

  public RewardsListAdapterBuilder(Context pContext, List<RewardItem> rewardsList, RewardsListListener pListener)
  {
    mDataset = rewardsList;
    mListener = pListener;
    mContext = pContext;
  }

  /**
   * Replaces the dataset contents in place and rebuilds, so the result is null when newList is
   * empty, like buildAdapter.
   */
  public HeterogeneousAdapter updateData(List<RewardItem> newList)
  {
    mDataset.clear();
    mDataset.addAll(newList);
    return buildAdapter();
  }

  /**
   * Returns null, not an empty adapter, when there is no data, so callers must check. Inside the
   * initializer the sort runs after the two header rows are added and before the reward elements
   * are created, so the cards follow the sorted order; every call re-sorts mDataset.
   */
  public HeterogeneousAdapter buildAdapter()
  {
    if ( mDataset.size() > 0 )
    {
      return  new HeterogeneousAdapter(
          new ArrayList<HeterogeneousAdapter.Element>()
          {{add( getSupportiveTitleElement() ); add( getSupportiveDescriptionElement() ); sortRewardsList(); addAll( getRewardListElements() ); }} );
    }
    else
    {
      return null;
    }
  }

  /**
   * Header row showing "Available " followed by the plural reward phrase, e.g. "Available Rewards"
   * when that phrase is "Rewards".
   */
  private HeterogeneousAdapter.Element getSupportiveTitleElement()
  {
    return new HeterogeneousAdapter.Element()
    {
      @Override
      public int getResourceId()
      {
        return R.layout.listitem_wla_text;
      }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder)
      {
        String titleLabel = "Available "+StyleHelper.getInstance().getPluralLoyaltyRewardPhrase();
        TextView textView = holder.itemView.findViewById(R.id.tv_text);
        textView.setText(titleLabel);
        ViewGroup.LayoutParams paramsViewGroup = holder.itemView.findViewById( R.id.ll_textview_parent).getLayoutParams();
        // Margins can only be set when the parent's layout params support them; other params types
        // leave the row with its layout defaults.
        if(paramsViewGroup instanceof ViewGroup.MarginLayoutParams)
        {
          ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) paramsViewGroup;
          params.topMargin = StyleHelper.getInstance().dp2px( 16 );
          params.rightMargin = StyleHelper.getInstance().dp2px( 16 );
          params.leftMargin = StyleHelper.getInstance().dp2px( 16 );
        }
        StyleHelper.getInstance().setStyledTableViewPrimary( holder.itemView.findViewById( R.id.tv_text));
        holder.itemView.setContentDescription("aID_text_rewardsSupportiveTextTitle");
      }
    };
  }

  /**
   * Second header row with the venue-specific text; it gets side and 8dp bottom margins but no top
   * margin, so it sits right under the title row.
   */
  private HeterogeneousAdapter.Element getSupportiveDescriptionElement()
  {
    return new HeterogeneousAdapter.Element()
    {
      @Override
      public int getResourceId()
      {
        return R.layout.listitem_wla_textview_multiline;
      }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder)
      {
        TextView textView = holder.itemView.findViewById(R.id.tv_text);
        // Computed on every bind, so it reflects the venue current at that moment rather than at
        // build time.
        textView.setText(getSupportingText());

        ViewGroup.LayoutParams paramsViewGroup = holder.itemView.findViewById( R.id.ll_textview_multiline_parent).getLayoutParams();
        if(paramsViewGroup instanceof ViewGroup.MarginLayoutParams)
        {
          ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) paramsViewGroup;

          params.rightMargin = StyleHelper.getInstance().dp2px( 16 );
          params.leftMargin = StyleHelper.getInstance().dp2px( 16 );
          params.bottomMargin = StyleHelper.getInstance().dp2px( 8 );
        }
        StyleHelper.getInstance().setStyledListViewSubHeader( holder.itemView.findViewById( R.id.tv_text));
        holder.itemView.setContentDescription("aID_text_rewardsSupportiveTextDescription");
      }
    };
  }

  /**
   * The display style is read and logged once per build, so every card in one adapter uses the
   * same layout. Rewards in the HIDDEN state are skipped, so the card count can be lower than the
   * dataset size.
   */
  private ArrayList<HeterogeneousAdapter.Element> getRewardListElements()
  {
    RewardDisplayStyle lStyle = StyleHelper.getInstance().getLoyaltyRewardBasketIndicatorStyle();
    FirebaseAnalyticsLogs.logEventRegister( mContext ,LoyaltyRewardsLogsType.LOYALTY_REWARDS_INDICATOR_STYLE , lStyle.getName() );

    return new ArrayList<HeterogeneousAdapter.Element>()
    {{
      for (RewardItem item : mDataset)
      {
        if(RewardHelper.getRewardState(item) != RewardHelper.RewardState.HIDDEN)
        {
          add( addRewardElement(item, lStyle) );
        }
      }
    }};
  }

  /**
   * Any style other than INLINE falls back to the bookmark layout; a null style would throw a
   * NullPointerException from the switch.
   */
  private HeterogeneousAdapter.Element addRewardElement(RewardItem pItem, RewardDisplayStyle rewardIndicatorStyle)
  {
    switch ( rewardIndicatorStyle )
    {
      case INLINE:   return bindInlineStyleReward( pItem );
      case BOOKMARK: return bindBookmarkStyleReward( pItem );
      default:       return bindBookmarkStyleReward( pItem );
    }
  }

  /**
   * Bookmark card: the basket quantity shows as "xN" in a frame at the card's top corner, and a
   * long expiry date can move to a second row.
   */
  private HeterogeneousAdapter.Element bindBookmarkStyleReward(RewardItem pReward)
  {
    return new HeterogeneousAdapter.Element()
    {
      @Override
      public int getResourceId() { return R.layout.reward_card_view_bookmark; }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder)
      {
        // Runs first because the steps below override some of its results, such as expiry-row
        // visibility, which the posted runnable sets again.
        bindRewardBase(pReward, holder);

        LinearLayout ll_expiry_date = holder.itemView.findViewById(R.id.ll_expiry_date);
        TextView tv_expiry_date = holder.itemView.findViewById(R.id.holder_reward_expiry_date);
        TextView tv_expires_txt_nl = holder.itemView.findViewById(R.id.holder_expires_text_new_line);
        TextView tv_expiry_date_nl = holder.itemView.findViewById(R.id.holder_reward_expiry_date_new_line);
        LinearLayout ll_expiry_nl = holder.itemView.findViewById(R.id.ll_expiry_date_new_line);

        FrameLayout fl_reward_bookmark = holder.itemView.findViewById(R.id.fl_reward_bookmark);
        ImageView dateRangeIcon = holder.itemView.findViewById(R.id.dateRangeIcon2);
        ImageView bookmarkframe = holder.itemView.findViewById(R.id.bookmarkframe);
        ImageView basketIcon = holder.itemView.findViewById(R.id.basketIcon);
        LinearLayout ll_header = holder.itemView.findViewById(R.id.ll_header);
        TextView txt_reward_bookmark_quantity = holder.itemView.findViewById(R.id.txt_reward_bookmark_quantity);

        // Badge text and basket icon take the button title colour and the frame takes the button
        // background colour, so the badge matches the theme's buttons.
        StyleHelper.getInstance().setStyledButtonText(txt_reward_bookmark_quantity);
        txt_reward_bookmark_quantity.setTextColor(Util.findColor ( StyleHelper.getInstance().getButtonNormalTitleColor() ));
        basketIcon.getDrawable().setColorFilter(Util.findColor (StyleHelper.getInstance().getButtonNormalTitleColor()), PorterDuff.Mode.SRC_ATOP);
        bookmarkframe.getDrawable().setColorFilter(Util.findColor (StyleHelper.getInstance().getButtonBackgroundColor()), PorterDuff.Mode.SRC_ATOP);

        // Runs after layout so the expiry date's line count is known
        tv_expiry_date.post(new Runnable()
        {
          @Override
          public void run()
          {
            String expiryDate = RewardHelper.formatRewardExpiryDate(pReward.getAvailableToDate(), mContext);
            // With no valid date, both expiry rows are hidden and the second-row text is cleared,
            // so a recycled holder shows no stale date.
            if(iOrderClient.isValidEntity( expiryDate ))
            {
              // A count of 1 keeps the single-line row; more than 1 shows the second row with the
              // same formatted date; 0 matches neither branch and leaves the visibility set
              // earlier.
              int lineCount = tv_expiry_date.getLineCount();
              if(lineCount == 1)
              {
                ll_expiry_nl.setVisibility( View.GONE );
                ll_expiry_date.setVisibility( View.VISIBLE );

              } else if (lineCount > 1)
              {
                ll_expiry_nl.setVisibility( View.VISIBLE );
                ll_expiry_date.setVisibility( View.GONE );
                tv_expiry_date_nl.setText( RewardHelper.formatRewardExpiryDate(pReward.getAvailableToDate(), mContext) );

                StyleHelper.getInstance().setStyledListViewRowSecondaryText(tv_expiry_date_nl);
                StyleHelper.getInstance().setStyledListViewRowSecondaryText(tv_expires_txt_nl);
                // The second-row texts are greyed for disabled rewards here because bindRewardBase
                // only greys the first-row views.
                if(RewardHelper.isDisabled( pReward) )
                {
                  tv_expiry_date_nl.setTextColor(Color.GRAY);
                  tv_expires_txt_nl.setTextColor(Color.GRAY);
                  tv_expiry_date.setTextColor(Color.GRAY);

                } else
                {
                  tv_expiry_date.setTextColor(Util.findColor ( StyleHelper.getInstance().getListViewRowDetailTextColor() ));
                  tv_expires_txt_nl.setTextColor(Util.findColor ( StyleHelper.getInstance().getListViewRowDetailTextColor() ));
                  tv_expiry_date_nl.setTextColor(Util.findColor ( StyleHelper.getInstance().getListViewRowDetailTextColor() ));
                }
              }

            } else
            {
              tv_expiry_date_nl.setText("");
              ll_expiry_nl.setVisibility( View.GONE );
              ll_expiry_date.setVisibility( View.GONE );
            }
          }
        });

        // Resets this icon to its normal colour on every bind, so a recycled holder that was
        // disabled does not stay grey; the disabled case recolours it below.
        setIconColor(dateRangeIcon, R.drawable.date_range_icon2, false);

        int quantityInBasket = RewardHelper.getAmountInBasket( pReward );

        // Example: 3 in the basket shows "x3" and widens the header's right margin to 60dp to
        // clear the bookmark; 0 hides the bookmark and restores 16dp.
        if (quantityInBasket > 0)
        {
          fl_reward_bookmark.setVisibility( View.VISIBLE );
          txt_reward_bookmark_quantity.setText( "x" + quantityInBasket );
          ViewGroup.LayoutParams headerParams = ll_header.getLayoutParams();
          if(headerParams instanceof ViewGroup.MarginLayoutParams)
          {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) headerParams;
            params.rightMargin = StyleHelper.getInstance().dp2px( 60 );
          }
        }
        else
        {
          fl_reward_bookmark.setVisibility( View.GONE );
          ViewGroup.LayoutParams headerParams = ll_header.getLayoutParams();
          if(headerParams instanceof ViewGroup.MarginLayoutParams)
          {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) headerParams;
            params.rightMargin = StyleHelper.getInstance().dp2px( 16 );
          }
        }

        if (RewardHelper.isDisabled(pReward))
        {
          setIconColor(dateRangeIcon, R.drawable.date_range_icon, true);
        }
      }
    };
  }

  /**
   * Replaces the icon with a new drawable from resDrawable and tints it grey when disabled,
   * otherwise with the row detail text colour. Disabled callers pass a different drawable
   * resource, so the icon image changes as well as its colour.
   */
  private void setIconColor(ImageView view, int resDrawable, boolean isDisabled)
  {
    view.setImageDrawable( null );
    int iconColor = isDisabled ? Color.GRAY : Util.findColor ( StyleHelper.getInstance().getListViewRowDetailTextColor() );
    Drawable lDrawable = mContext.getDrawable( resDrawable );
    view.setImageDrawable( lDrawable );
    view.getDrawable().setColorFilter(null);
    view.getDrawable().setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
  }

  /**
   * Inline card: the basket count appears as a text row with a cart icon instead of a bookmark
   * badge.
   */
  private HeterogeneousAdapter.Element bindInlineStyleReward(RewardItem pReward)
  {
    return new HeterogeneousAdapter.Element()
    {
      @Override
      public int getResourceId() { return R.layout.reward_card_view_inline; }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder)
      {
        bindRewardBase(pReward, holder);
        LinearLayout amountInBasketLayout = holder.itemView.findViewById(R.id.ll_amount_in_basket);
        TextView amountInBasketAmount = holder.itemView.findViewById(R.id.holder_reward_added_amount);
        TextView txt_in_basket = holder.itemView.findViewById(R.id.holder_in_basket_text);
        ImageView inline_icon = holder.itemView.findViewById(R.id.inline_icon);

        setIconColor(inline_icon, R.drawable.ic_shopping_cart_black_48dp, false);

        StyleHelper.getInstance().setStyledListViewRowSecondaryText(txt_in_basket);
        StyleHelper.getInstance().setStyledListViewRowSecondaryText(amountInBasketAmount);

        int quantityInBasket = RewardHelper.getAmountInBasket( pReward );
        // Example: 2 in the basket shows the row with "2"; 0 hides it. Colours below are applied
        // either way, so they are ready if a later bind shows the row.
        if (quantityInBasket > 0)
        {
          amountInBasketLayout.setVisibility( View.VISIBLE );
          amountInBasketAmount.setText( String.valueOf(quantityInBasket) );
        } else
        {
          amountInBasketLayout.setVisibility(View.GONE);
        }
        amountInBasketAmount.setTextColor(Util.findColor ( StyleHelper.getInstance().getListViewRowDetailTextColor() ));
        txt_in_basket.setTextColor(Util.findColor ( StyleHelper.getInstance().getListViewRowDetailTextColor() ));
      }
    };
  }

  /**
   * Shared by both card layouts, so each layout must contain every view id looked up here; a
   * missing one makes findViewById return null and fails at first use. Each branch sets visibility
   * and content in both directions so a recycled holder is fully reset, and the disabled block at
   * the end overrides earlier colours and visibility.
   */
  private void bindRewardBase(RewardItem pReward, RecyclerView.ViewHolder holder)
  {
    LinearLayout rootLayout = holder.itemView.findViewById(R.id.root);
    TextView rewardTitle = holder.itemView.findViewById(R.id.holder_reward_name);
    TextView rewardAmount = holder.itemView.findViewById(R.id.holder_reward_amount);
    TextView quantityString = holder.itemView.findViewById(R.id.holder_quantity_text);

    TextView availably_text = holder.itemView.findViewById(R.id.holder_available_text);
    TextView expires_text = holder.itemView.findViewById(R.id.holder_expires_text);
    ImageView dateRangeIcon = holder.itemView.findViewById(R.id.dateRangeIcon);
    ImageView redeemIcon = holder.itemView.findViewById(R.id.redeemIcon);
    View lineSeparator = holder.itemView.findViewById(R.id.lineSeparator);

    TextView rewardExpiryDate = holder.itemView.findViewById(R.id.holder_reward_expiry_date);
    TextView rewardDescription = holder.itemView.findViewById(R.id.holder_reward_description);
    Button rewardCallToAction = holder.itemView.findViewById(R.id.holder_reward_cta);
    StepperView stp_amount = holder.itemView.findViewById(R.id.stp_reward_amount);

    RelativeLayout quantityRow = holder.itemView.findViewById(R.id.quantityRow);
    LinearLayout ll_expiry_date = holder.itemView.findViewById(R.id.ll_expiry_date);

    // The balance is a double; the (int) cast truncates it, so 2.9 shows as "2" and caps the
    // stepper at 2.
    double rewardQuantity = pReward.getBalance();
    boolean isUnlimitedReward = pReward.isUnlimited();

    setContentDescriptionIdentifiers(rewardTitle, rewardAmount, rewardExpiryDate, rewardDescription, rewardCallToAction,
      stp_amount, pReward);

    int stepperViewTint = Util.findColor ( StyleHelper.getInstance().getButtonBackgroundColor() );
    stp_amount.setTextColor( stepperViewTint );

    setIconColor(redeemIcon, R.drawable.ic_redeem_black_24dp, false);
    setIconColor(dateRangeIcon, R.drawable.date_range_icon2, false);
    lineSeparator.setBackgroundColor(Color.BLACK);

    rewardTitle.setText( pReward.getRewardName() );
    StyleHelper.getInstance().setStyledTableViewPrimaryText( rewardTitle );

    // Unlimited rewards show "Unlimited" and hide the availability label; their stepper is capped
    // at 1 below.
    if(isUnlimitedReward)
    {
      rewardAmount.setText("Unlimited");
      availably_text.setVisibility( View.GONE );
    } else
    {
      rewardAmount.setText(String.valueOf( (int) rewardQuantity ));
      availably_text.setVisibility( View.VISIBLE );
    }

    String expiryDateString = RewardHelper.formatRewardExpiryDate(pReward.getAvailableToDate(), mContext);
    // Only a formatted date accepted by isValidEntity is shown; otherwise the whole expiry row is
    // hidden.
    if(iOrderClient.isValidEntity(expiryDateString))
    {
      rewardExpiryDate.setText(expiryDateString);
      ll_expiry_date.setVisibility( View.VISIBLE );

    } else
    {
      ll_expiry_date.setVisibility( View.GONE );
    }

    StyleHelper.getInstance().setStyledListViewRowSecondaryText( rewardExpiryDate );
    StyleHelper.getInstance().setStyledListViewRowSecondaryText( rewardAmount );
    StyleHelper.getInstance().setStyledTableViewPrimaryText( quantityString );
    StyleHelper.getInstance().setStyledListViewRowSecondaryText( availably_text );
    StyleHelper.getInstance().setStyledListViewRowSecondaryText( expires_text );

    if (iOrderClient.isValidEntity(pReward.getRewardDescription()))
    {
      rewardDescription.setText(pReward.getRewardDescription());
      rewardDescription.setVisibility( View.VISIBLE );
      StyleHelper.getInstance().setStyledTableViewRowDetailTitle( rewardDescription );

    } else
    {
      rewardDescription.setVisibility( View.GONE );
    }

    // When the stepper row is hidden its amount is cleared, so that a recycled holder's amount is
    // not redeemed and the CTA falls back to the quantity rule in onClick.
    if ( RewardHelper.shouldHideStepper(pReward) )
    {
      quantityRow.setVisibility( View.GONE );
      stp_amount.setAmount( 0 );

    } else
    {
      quantityRow.setVisibility( View.VISIBLE );
      // Example: a balance of 5 gives a stepper from 1 to 5 starting at 1; an unlimited reward
      // gives 1 to 1.
      onConfigureStepperView(stp_amount,  isUnlimitedReward ? 1 : (int) rewardQuantity);
    }

    rewardCallToAction.setText( StyleHelper.getInstance().getLoyaltyRewardButtonText() );
    StyleHelper.getInstance().setStyledButton(rewardCallToAction, true);

    // A new listener is set on each bind, replacing the one a recycled holder had, so a tap always
    // reports the reward bound most recently.
    rewardCallToAction.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        FirebaseAnalyticsLogs.logEventRegister( mContext, LoyaltyRewardsLogsType.LOYALTY_REWARDS_CTA_TAPPED, 1l);
        // A stepper at 0, as a hidden one is, still sends a quantity of 1.
        int quantity = stp_amount.getAmount() > 0 ? stp_amount.getAmount() : 1;
        mListener.onRewardSelected(pReward, quantity);
      }
    });

    if ( RewardHelper.shouldHideButton(pReward) )
    {
      rewardCallToAction.setVisibility( View.GONE );
      
    } else
    {
      rewardCallToAction.setVisibility( View.VISIBLE );
    }

    // Normal colours are set after visibility and before the disabled block, so that block can
    // override them.
    rewardTitle.setTextColor(Util.findColor ( StyleHelper.getInstance().getListViewRowPrimaryTextColor() ));
    quantityString.setTextColor(Util.findColor ( StyleHelper.getInstance().getListViewRowPrimaryTextColor() ));
    rewardDescription.setTextColor( Util.findColor ( StyleHelper.getInstance().getListViewRowDetailTextColor() ));
    rewardAmount.setTextColor(Util.findColor (StyleHelper.getInstance().getListViewRowDetailTextColor() ));
    availably_text.setTextColor( Util.findColor (StyleHelper.getInstance().getListViewRowDetailTextColor() ));
    expires_text.setTextColor( Util.findColor (StyleHelper.getInstance().getListViewRowDetailTextColor() ));
    rewardExpiryDate.setTextColor( Util.findColor (StyleHelper.getInstance().getListViewRowDetailTextColor() ));
    rootLayout.setBackgroundColor( Util.findColor ( StyleHelper.getInstance().getListViewRowBackgroundColor() ));

    // Disabled rewards hide the stepper row and button even when shouldHideStepper or
    // shouldHideButton returned false, grey all text, and swap both icons to their disabled
    // drawables.
    if (RewardHelper.isDisabled(pReward))
    {
      quantityRow.setVisibility( View.GONE );
      rewardCallToAction.setVisibility( View.GONE );
      rewardDescription.setTextColor(Color.GRAY);
      rewardTitle.setTextColor(Color.GRAY);
      rewardExpiryDate.setTextColor(Color.GRAY);
      expires_text.setTextColor(Color.GRAY);
      availably_text.setTextColor(Color.GRAY);
      rewardAmount.setTextColor(Color.GRAY);
      setIconColor(redeemIcon, R.drawable.ic_redeem, true);
      setIconColor(dateRangeIcon, R.drawable.date_range_icon, true);
      lineSeparator.setBackgroundColor(Color.GRAY);
    }
  }

  /**
   * Fills the venue phrase template: "$siteName$" becomes the venue name, and "$siteTown$" becomes
   * the city when it is valid. Otherwise the exact text " in $siteTown$" is removed. Example:
   * "Redeem at $siteName$ in $siteTown$" with name "Harbour" and no city gives "Redeem at
   * Harbour". A template without that exact text keeps the raw placeholder, and a null venue name
   * makes replace throw a NullPointerException.
   */
  private String getSupportingText()
  {
    String siteName = Accessor.getCurrent().getCurrentVenue().getName();
    String city = Accessor.getCurrent().getCurrentVenue().getCity();
    boolean validCity = iOrderClient.isValidEntity (city);

    String supportingText = StyleHelper.getInstance().getLoyaltyRewardsSiteAvailabilityPhrase();
    supportingText = supportingText.replace( "$siteName$", siteName);
    supportingText = validCity
                     ? supportingText.replace( "$siteTown$", city)
                     : supportingText.replace( " in $siteTown$" , "");

    return supportingText;
  }

  private void onConfigureStepperView(final StepperView pRewardStepper, final int pRewardQuantity)
  {
    // A quantity of 0 pins the stepper to 0, tints it with the disabled colour and sets no change
    // listener.
    if( pRewardQuantity == 0 )
    {
      pRewardStepper.setMaxAmount( pRewardQuantity );
      pRewardStepper.setMinAmount( pRewardQuantity );
      pRewardStepper.setAmount( pRewardQuantity );
      pRewardStepper.setMiniStyle( true );
      pRewardStepper.setTintColor( STEPPER_DISABLED_COLOR );

    } else
    {
      // Starts at the minimum of 1, so the minus button begins in the disabled colour; the plus
      // button is disabled only when the maximum is also 1.
      pRewardStepper.setMaxAmount( pRewardQuantity );
      pRewardStepper.setMinAmount(1);
      pRewardStepper.setAmount( 1 );
      pRewardStepper.setMiniStyle( true );
      pRewardStepper.setMinusStepperColor( STEPPER_DISABLED_COLOR );

      if( pRewardQuantity == 1 )
      {
        pRewardStepper.setPlusStepperColor( STEPPER_DISABLED_COLOR );
        
      } else
      {
        pRewardStepper.setPlusStepperColor( STEPPER_ENABLED_COLOR );
      }

      // Recolours the buttons after each change. Example with maximum 3: amount 2 enables both
      // buttons, 3 disables plus, and 1 disables minus.
      pRewardStepper.setAmountChangedListener(new StepperView.IStepperValueListener()
      {
        @Override
        public void onChanged(int amount)
        {
          FirebaseAnalyticsLogs.logEventRegister( mContext, LoyaltyRewardsLogsType.LOYALTY_REWARDS_QUANTITY_STEPPER_CHANGE, 1l);
          if( amount == pRewardQuantity )
          {
            pRewardStepper.setPlusStepperColor(STEPPER_DISABLED_COLOR);
          }  else
          {
            pRewardStepper.setPlusStepperColor(STEPPER_ENABLED_COLOR);
          }

          if(amount > 1)
          {
            pRewardStepper.setMinusStepperColor(STEPPER_ENABLED_COLOR);
          } else if (amount == 1)
          {
            pRewardStepper.setMinusStepperColor(STEPPER_DISABLED_COLOR);
          }
        }
      });
    }
  }

  /**
   * Each identifier is a fixed prefix followed by the reward name, so rewards with equal names get
   * equal identifiers, and a null name adds the text "null".
   */
  private void setContentDescriptionIdentifiers(TextView rewardTitle, TextView rewardAmount, TextView rewardExpiryDate,
               TextView rewardDescription, Button rewardCallToAction, StepperView stp_amount, RewardItem reward)
  {
    rewardTitle.setContentDescription("aID_text_reward_title" + reward.getRewardName());
    rewardAmount.setContentDescription("aID_text_reward_amount" + reward.getRewardName());
    rewardExpiryDate.setContentDescription("aID_text_reward_expiry_date" + reward.getRewardName());
    rewardDescription.setContentDescription("aID_text_reward_description" + reward.getRewardName());
    rewardCallToAction.setContentDescription("aID_btn_reward_cta" + reward.getRewardName());
    stp_amount.setContentDescription("aID_stepper_view_reward_quantity" + reward.getRewardName());
  }

  /**
   * Combines three RewardsSorter comparators, in the order passed, into one chain.
   * Collections.sort is stable and reorders mDataset in place, so the caller's list changes too.
   */
  private void sortRewardsList()
  {
    Comparator<RewardItem> comparator = new RewardsSorter.RewardsChainComparator(new RewardsSorter.RewardDisableComparator(),
                                                                                 new RewardsSorter.RewardExpiryDateComparator(),
                                                                                 new RewardsSorter.RewardAlphabeticalNameComparator());
    Collections.sort(mDataset, comparator);
  }
}
