/*
 * Lets the user pick a taxi for a selected location, shown either as a map child fragment or a
 * list child fragment that are swapped in one container. Poll results from PollService arrive in
 * onTaxiMarkerPoll, are cached, and are passed on to whichever child is current; bounding box
 * queries are delegated the same way. Taxi picks and dispatch choices from the children, the
 * marker handler and the dispatch dialog all go to the host's KiesTaxiListener. The star button
 * adds or deletes the location as a favorite through RestService, then refetches favorites to set
 * its final state. setSelectedLocation must be called before the injection and view callbacks run,
 * since they read the location without a null check.
 */
package tmc.taxiid.partner.activities.nieuwerit;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import tmc.taxiid.partner.Application;
import tmc.taxiid.partner.BaseFragment;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.adapters.FilterAdapter;
import tmc.taxiid.partner.data.DataListener;
import tmc.taxiid.partner.data.FavoriteAddress;
import tmc.taxiid.partner.data.Filter;
import tmc.taxiid.partner.data.Location;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.Taxi;
import tmc.taxiid.partner.data.VasteKlant;
import tmc.taxiid.partner.data.jsonwrappers.RestResult;
import tmc.taxiid.partner.services.DataService;
import tmc.taxiid.partner.services.HttpResponse;
import tmc.taxiid.partner.services.LoginManager;
import tmc.taxiid.partner.services.PollService;
import tmc.taxiid.partner.services.RestService;
import tmc.taxiid.partner.views.FilterTabsView;
import tmc.taxiid.partner.views.Messages;
import tmc.taxiid.partner.views.NavBarView;

@EFragment(R.layout.kies_taxi_fragment)
@OptionsMenu({R.menu.profile_menu})
@SuppressLint("UseSparseArrays")
public class KiesTaxiFragment extends BaseFragment implements PollService.OnTaxiMarkerPollListener, FilterTabsView.FilterTabClickListener {

	// Contract through which the host receives the final choice; the listeners given to both
	// children forward every call to the instance set here.
	public interface KiesTaxiListener {
		void autoDispatch();
		void taxiSelected(Taxi taxi);
		void dispatchLater();
		void dispatchSelf();
	}
	
	@ViewById(R.id.btnDispatchAutomatisch) public Button btnDispatchAutomatisch;
	@ViewById(R.id.favbutton) public ImageButton favbutton;
    @ViewById(R.id.txtAddress) TextView txtAddress;
	
	// Polling is switched on in onResume and off in onPause, and this fragment is registered as
	// its listener in onStart and removed in onStop, so polls only arrive while it is visible.
	@Bean public PollService mPollService;
	@Bean public DataService mDataService;
	@Bean public RestService mRestService;
	@Bean public LoginManager mLoginManager;
	@ViewById(R.id.taxiTabsView) FilterTabsView mFilterTabsView;
	@Pref Preferences_ mPref;
	
	// Marker titles hold a taxi's car id as decimal text, for example "42", which is matched
	// against car_id in the last polled list. Returning true consumes the click, so the map skips
	// its default marker behaviour.
	private GoogleMap.OnMarkerClickListener mMapListener = new GoogleMap.OnMarkerClickListener() {
		
		@Override
		public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
			Taxi selectedTaxi = null;
			
			for( Taxi taxi : mTaxis ) {
				if( taxi.car_id == Integer.valueOf( marker.getTitle() ) ) {
					selectedTaxi = taxi;
					break;
				}
			}
			if( selectedTaxi != null && mKiesTaxiListener != null ) {
				mKiesTaxiListener.taxiSelected( selectedTaxi );
			}
			return true;
		}
	};
	
	// Latest poll results, cached so that a child shown later can be filled at once; both stay
	// null until the first poll.
	private List<Taxi> mTaxis;
	private List<Filter> mFilters;
	private Filter mFilter;
	private FilterAdapter mFilterAdapter;
	// Child now shown in the container, either the map or the list; it receives poll results and
	// bounding box queries.
	private PollService.OnTaxiMarkerPollListener mCurrentFragment;
	private KiesTaxiKaartFragment mKiesTaxiKaartFragment;
	private TaxiLijstFragment mKiesTaxiLijstFragment;
	@Bean public VasteKlant mVasteKlant;
	private Location mSelectedLocation;
	private KiesTaxiListener mKiesTaxiListener;


	@Override
	public void onResume() {
		super.onResume();
		mPollService.setTaxiMarkerPollingOn( true );
	}

	@Override
	public void onPause() {
		super.onPause();
		mPollService.setTaxiMarkerPollingOn( false );
	}

	@Override
	public void onTaxiMarkerPoll( List<Taxi> taxis, Filter filter ) {
		mTaxis = taxis;
		mFilter = filter;
		if( mCurrentFragment != null ) {
			mCurrentFragment.onTaxiMarkerPoll( taxis, filter );
		}
	}

	@Override
	public RectF getBoundingBox( RectF pRectangle ) {
		if( mCurrentFragment != null ) {
			return mCurrentFragment.getBoundingBox( pRectangle );
		} else {
			return pRectangle;
		}
	}

    public KiesTaxiListener getKiesTaxiListener() {
        return mKiesTaxiListener;
    }

	public void setKiesTaxiListener( KiesTaxiListener kiesTaxiListener ) {
		mKiesTaxiListener = kiesTaxiListener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

    // Stores the location and, if it matches a saved favorite, swaps in that FavoriteAddress so
    // later deletes can use its id.
    public void setSelectedLocation(Location location) {
        mSelectedLocation = location;
        replaceSelectedLocationWithFavoriteIfNeededAndPossible();
    }
	
	// Matches by street, house number, city and coordinates when street and house number are set,
	// otherwise by international alias and coordinates. Does nothing before mDataService is
	// injected; onAfterViews and afterViews run it again. Lookup exceptions are printed and leave
	// the location unchanged.
	private void replaceSelectedLocationWithFavoriteIfNeededAndPossible() {
		if (mDataService != null && !(mSelectedLocation instanceof FavoriteAddress) && mSelectedLocation != null) {
			try {
				FavoriteAddress favoriteAddress = null;
				if (mSelectedLocation.street != null && mSelectedLocation.housenr != null) {
					favoriteAddress = mDataService.getFavoriteAddress(mSelectedLocation.street, mSelectedLocation.housenr,
							mSelectedLocation.city, mSelectedLocation.latitude, mSelectedLocation.longitude);
				} else {
					favoriteAddress = mDataService.getFavoriteAddress(mSelectedLocation.internationalalias, mSelectedLocation.latitude,
							mSelectedLocation.longitude);
				}
				if (favoriteAddress != null) {
					mSelectedLocation = favoriteAddress;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Click(R.id.btnDispatchAutomatisch)
	public void onBtnDispatchAutomatischClick() {
		CharSequence[] list;
		
		String dispatchLater = getString("dispatchview_dispatch_later");
		String automaticDispatch = getString("dispatchview_automatic_dispatch");
		String addToFavorites = getString( "add_to_favorites" );
		String dispatchToSelf = getString( "dispatchview_dispatch_to_self" );
		
		String title = getString( "dispatchview_dispatch_intro_text" );
		
		// The favorites item is appended last, so indexes 0 to 2 mean the same in both lists and
		// index 3 only exists while the star is not selected.
		if (isFavButtonFav()) {
			list = new CharSequence[] { automaticDispatch, dispatchLater,dispatchToSelf };
		} else {
			list = new CharSequence[] { automaticDispatch, dispatchLater,dispatchToSelf,
					addToFavorites };
		}

		new AlertDialog.Builder( getBaseActivity() ).setTitle( title ).setItems(list,
		// The order of these options are not
		// allowed to be changed
			new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							String adres = mSelectedLocation.street + mSelectedLocation.housenr;
							String stadsnaam = mSelectedLocation.city;
							switch (which) {
							case 0:
								if( mKiesTaxiListener != null ) {
	                                mKiesTaxiListener.autoDispatch();
                            	}
								break;
							case 1:
	                            if( mKiesTaxiListener != null ) {
	                            	mKiesTaxiListener.dispatchLater();
	                            }
								break;
							case 2:
	                            if( mKiesTaxiListener != null ) {
	                            	mKiesTaxiListener.dispatchSelf();
	                            }
								break;
							// Reachable only when the location is not a favorite, so this always
							// takes the add path of favbuttonClicked.
							case 3:
								favbuttonClicked();
								break;
							}
						}
					}).show();

	}

	// Sets the address line: with city "A", street "B" and house number "3" it shows "A, B 3";
	// with no house number it shows "A, B"; otherwise the international alias.
	@AfterViews
	public void onAfterViews() {
		replaceSelectedLocationWithFavoriteIfNeededAndPossible();
		
		btnDispatchAutomatisch.setText( getString( "dispatchview_dispatch_button_new" ) );
		
		// This first branch checks street and house number only for null, so empty values still
		// take it.
		if (mSelectedLocation.city != null && mSelectedLocation.city.length() > 0 && mSelectedLocation.street != null
				&& mSelectedLocation.housenr != null) {
			txtAddress.setText(mSelectedLocation.city + ", " + mSelectedLocation.street + " " + mSelectedLocation.housenr);
		} else if (mSelectedLocation.city != null && mSelectedLocation.city.length() > 0
				&& mSelectedLocation.street != null && mSelectedLocation.street.length() > 0 && mSelectedLocation.housenr == null) {
			txtAddress.setText(mSelectedLocation.city + ", " + mSelectedLocation.street);
		} else {
			txtAddress.setText(mSelectedLocation.internationalalias);
		}

	}
	
	// Only shows the map; the choice between map and list is made in afterViews.
	void initMap() {
		toonKaart();
	}
	
	// Switches the poll service to point mode around the location, puts a map toggle in the nav
	// bar, then shows the list child and feeds it the cached poll.
	void toonLijst() {		

		// Argument order is longitude first, then latitude.
		mPollService.useLatitudeInsteadOfBBox(mSelectedLocation.longitude, mSelectedLocation.latitude);
		
		NavBarView.NavBarReceiver navBarReceiver = null;
		if( getBaseActivity() instanceof NavBarView.NavBarReceiver ) {
			navBarReceiver = (NavBarView.NavBarReceiver )getBaseActivity();
		}
		if( navBarReceiver != null ) {
			navBarReceiver.getNavBarView().setButton( getString( "dispatchview_switch_show_map" ), new View.OnClickListener() {
				
				@Override
				public void onClick( View v ) {
					// Remembers the choice so that afterViews opens the map next time.
					mPref.newRitStartWithList().put( false );

					toonKaart();
				}
			} );
		}
		
		boolean wasAdded = false;
		
		// After recreation the child fragment manager may still hold a list fragment under this
		// tag, which is reused instead of adding a second one.
		if( mKiesTaxiLijstFragment == null ) {
			Fragment fragment = getChildFragmentManager().findFragmentByTag("kiestaxilijst");
			if( fragment instanceof TaxiLijstFragment ) {
				mKiesTaxiLijstFragment = ( TaxiLijstFragment )fragment;
			}
		}
		
		// Here wasAdded is true for any existing instance, whether kept in the field or found by
		// tag.
		if( mKiesTaxiLijstFragment == null ) {
			mKiesTaxiLijstFragment = TaxiLijstFragment_.builder().build();
		} else {
			wasAdded = true;
		}

		// The listener is set on every call and checks mKiesTaxiListener at call time, so a host
		// listener set later still gets the events.
		mKiesTaxiLijstFragment.setKiesTaxiListener(new KiesTaxiListener() {
			
			@Override
			public void autoDispatch() {
				if (mKiesTaxiListener != null) {
					mKiesTaxiListener.autoDispatch();
				}
			}
			
			@Override
            public void taxiSelected(Taxi taxi) {
                if( mKiesTaxiListener != null ) {
                    mKiesTaxiListener.taxiSelected( taxi );
                }
            }
			
			@Override
			public void dispatchLater() {
	            if( mKiesTaxiListener != null ) {
	            	mKiesTaxiListener.dispatchLater();
	            }				
			}

			@Override
			public void dispatchSelf() {
	            if( mKiesTaxiListener != null ) {
	            	mKiesTaxiListener.dispatchSelf();
	            }	
			}
		});
		// Replaces only when the list is new or not already current. State loss is allowed so a
		// switch after the state is saved does not throw, and no back stack entry is kept.
		if (!wasAdded || mCurrentFragment != mKiesTaxiLijstFragment) {
			// add fragment to view

            getChildFragmentManager()
                .beginTransaction()
                .disallowAddToBackStack()
                .replace(R.id.kiesTaxiFragmentContainer, mKiesTaxiLijstFragment, "kiestaxilijst")
                .commitAllowingStateLoss();
			
		}

		mCurrentFragment = mKiesTaxiLijstFragment;
		// Pushes the cached poll at once; both values are null if no poll has arrived yet.
		mCurrentFragment.onTaxiMarkerPoll( mTaxis, mFilter );
	}

	// Switches the poll service to bounding box mode, where the area comes from getBoundingBox,
	// puts a list toggle in the nav bar and shows the map child.
	void toonKaart() {
		boolean wasAdded = false;
		
		mPollService.useBBoxInsteadOfLatitude();
		
		Application.getAppService( this );
		
		NavBarView.NavBarReceiver navBarReceiver = null;
		if( getBaseActivity() instanceof NavBarView.NavBarReceiver ) {
			navBarReceiver = (NavBarView.NavBarReceiver )getBaseActivity();
		}
		if( navBarReceiver != null ) {
			navBarReceiver.getNavBarView().setButton( getString( "dispatchview_switch_show_list" ), new View.OnClickListener() {
				
				@Override
				public void onClick( View v ) {
					// Remembers the choice so that afterViews opens the list next time.
					mPref.newRitStartWithList().put( true );
					
					toonLijst();
				}
			} );
		}

        // Unlike toonLijst, wasAdded becomes true only for a fragment found by tag; an instance
        // kept only in the field is replaced into the container again.
        if( mKiesTaxiKaartFragment == null ) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag("kiestaxikaart");
            if( fragment instanceof KiesTaxiKaartFragment ) {
                mKiesTaxiKaartFragment = ( KiesTaxiKaartFragment )fragment;
                wasAdded = true;
            }
        }

		if (mKiesTaxiKaartFragment == null) {
			mKiesTaxiKaartFragment = KiesTaxiKaartFragment_.builder().build();
		}
		if (!wasAdded || mCurrentFragment != mKiesTaxiKaartFragment) {
			//add fragment to view
			getChildFragmentManager()
                .beginTransaction()
                .disallowAddToBackStack()
                .replace(R.id.kiesTaxiFragmentContainer, mKiesTaxiKaartFragment, "kiestaxikaart")
                .commitAllowingStateLoss();
		}

        // Runs the pending replace now, before the calls below set the location and listeners on
        // the child.
        if (!wasAdded || mCurrentFragment != mKiesTaxiKaartFragment) {
            getChildFragmentManager().executePendingTransactions();
        }

		mKiesTaxiKaartFragment.setSelectedLocation(mSelectedLocation);

		// Marker clicks are resolved here by mMapListener against this fragment's taxi list, not
		// by the map child.
		mKiesTaxiKaartFragment.setMapListener( mMapListener );
		mKiesTaxiKaartFragment.setKiesTaxiListener(new KiesTaxiListener() {
			
			@Override
			public void taxiSelected(Taxi taxi) {
				if( mKiesTaxiListener != null ) {
					mKiesTaxiListener.taxiSelected( taxi );
				}
			}
			
			@Override
			public void autoDispatch() {
				if( mKiesTaxiListener != null ) {
					mKiesTaxiListener.autoDispatch();
				}
			}
			
			@Override
			public void dispatchLater() {
	            if( mKiesTaxiListener != null ) {
	            	mKiesTaxiListener.dispatchLater();
	            }				
			}

			@Override
			public void dispatchSelf() {
	            if( mKiesTaxiListener != null ) {
	            	mKiesTaxiListener.dispatchSelf();
	            }
				
			}
		});
		
		mCurrentFragment = mKiesTaxiKaartFragment;
		mCurrentFragment.onTaxiMarkerPoll( mTaxis, mFilter );
	}

	// Despite its name this runs after injection. The map is chosen only if one is available and
	// the saved preference does not ask for the list. Filters of type KAART fill the tabs, and the
	// first one becomes the active filter, so at least one must exist or get(0) throws.
	@AfterInject
	void afterViews() {
		
		if( Application.getAppService( this ).isMapAvailable() && !mPref.newRitStartWithList().get() ) {
			initMap();
		}
		else {
        	toonLijst();
        }
		
		mPollService.setOnTaxiMarkerPollListener( this );
		
		mFilters = mDataService.getFilters( Filter.Type.KAART );

		mFilterAdapter = new FilterAdapter( getBaseActivity(), mFilters );

		mFilterTabsView.setAdapter( mFilterAdapter );
		mFilterTabsView.setTabClickListener( this );

		mPollService.setTaxiMarkerFilter( mFilters.get( 0 ) );

		replaceSelectedLocationWithFavoriteIfNeededAndPossible();
		// The star starts selected when the location is already a FavoriteAddress or the data
		// service reports it as a favorite.
		if (mSelectedLocation instanceof FavoriteAddress) {
			setFavButton(true);
		} else {
			if (mSelectedLocation.street != null && mSelectedLocation.housenr != null) {
				setFavButton(mDataService.isAddressFavorite(mSelectedLocation.street, mSelectedLocation.housenr, mSelectedLocation.city,
						mSelectedLocation.latitude, mSelectedLocation.longitude));
			} else {
				setFavButton(mDataService.isAddressFavorite(mSelectedLocation.internationalalias,
						mSelectedLocation.latitude, mSelectedLocation.longitude));
			}
		}
	}
	
	@Override
	public void onClick( FilterTabsView filterTabsView, int position ) {

		// Tab positions index mFilters in the same order the adapter received them.
		mPollService.setTaxiMarkerFilter( mFilters.get( position ) );
	}
	

    @Override
    public void onStop() {
        super.onStop();
        mPollService.setOnTaxiMarkerPollListener( null );
    }

    @Override
    public void onStart() {
        super.onStart();
        mPollService.setOnTaxiMarkerPollListener( this );
    }

    @Override
    public void onDestroy() {
    	// Drops the child references; a recreated fragment finds the children again by tag.
    	mKiesTaxiKaartFragment = null;
    	mKiesTaxiLijstFragment = null;
    	
        super.onDestroy();
    }
	

	@Click(R.id.favbutton)
	void favbuttonClicked() {
		getLoaderView().show(KiesTaxiFragment.this,"addfav");

		final boolean isOn = isFavButtonFav();
		
		// On success the star is flipped at once, then favorites are refetched and the star is set
		// again from the fresh data.
		RestService.RestResultListener<RestResult> favoriteResultListener = new RestService.RestResultListener<RestResult>() {
		
			@Override
			public void onRestSuccess( HttpResponse pHttpResponse, RestResult pResponseObject ) {
				setFavButton(!isOn);
				
				mDataService.fetchFavoriteAddresses(new DataListener() {
					
					@Override
					public void onDataUpdateSuccess(Class<?> clazz) {
						// After an add, the location is swapped for the new favorite, also for a
						// deleted one, so a second click can delete it by its new id.
						if (!isOn || !(mSelectedLocation instanceof FavoriteAddress)) {
							FavoriteAddress savedSelectedLocation = null;
							if (mSelectedLocation.street != null && mSelectedLocation.housenr != null) {
								savedSelectedLocation = mDataService.getFavoriteAddress(mSelectedLocation.street, mSelectedLocation.housenr,
										mSelectedLocation.city, mSelectedLocation.latitude, mSelectedLocation.longitude);
							} else {
								savedSelectedLocation = mDataService.getFavoriteAddress(mSelectedLocation.internationalalias,
										mSelectedLocation.latitude, mSelectedLocation.longitude);
							}
							// A match becomes the current location and selects the star; with no
							// match the star follows the data service's favorite check.
							if (savedSelectedLocation != null) {
								mSelectedLocation = savedSelectedLocation;
								setFavButton(true);
							} else {
								if (mSelectedLocation.street != null && mSelectedLocation.housenr != null) {
									setFavButton(mDataService.isAddressFavorite(mSelectedLocation.street, mSelectedLocation.housenr,
											mSelectedLocation.city, mSelectedLocation.latitude, mSelectedLocation.longitude));
								} else {
									setFavButton(mDataService.isAddressFavorite(mSelectedLocation.internationalalias,
											mSelectedLocation.latitude, mSelectedLocation.longitude));
								}
							}
						} else {
							// Deleting the held FavoriteAddress keeps it as the location; the star
							// is recomputed from the refetched data.
							if (mSelectedLocation.street != null && mSelectedLocation.housenr != null) {
								setFavButton(mDataService.isAddressFavorite(mSelectedLocation.street, mSelectedLocation.housenr,
										mSelectedLocation.city, mSelectedLocation.latitude, mSelectedLocation.longitude));
							} else {
								setFavButton(mDataService.isAddressFavorite(mSelectedLocation.internationalalias,
										mSelectedLocation.latitude, mSelectedLocation.longitude));
							}
						}
						getLoaderView().hide("addfav");
					}
					
					@Override
					public void onDataUpdateFailure(Class<?> clazz, HttpResponse httpResponse, RestResult restResult,
							RestService.RestFailure failure) {
						// Both failure paths hide the loader and report the error through
						// Messages.error.
						getLoaderView().hide("addfav");
						Messages.error( getBaseActivity() , httpResponse, restResult, failure );
					}
				});
			}
			
			@Override
			public void onRestFailure( HttpResponse pHttpResponse, RestResult pFailureObject, RestService.RestFailure pRestFailure ) {
				getLoaderView().hide("addfav");
				Messages.error( getBaseActivity(), pHttpResponse, pFailureObject, pRestFailure );
			}
		};
			
        if( isOn ) {
        	FavoriteAddress favoriteAddress = null;
        	if (!(mSelectedLocation instanceof FavoriteAddress)) {
				if (mSelectedLocation.street != null && mSelectedLocation.housenr != null) {
					favoriteAddress = mDataService.getFavoriteAddress(mSelectedLocation.street, mSelectedLocation.housenr,
							mSelectedLocation.city, mSelectedLocation.latitude, mSelectedLocation.longitude);
				} else {
					favoriteAddress = mDataService.getFavoriteAddress(mSelectedLocation.internationalalias, mSelectedLocation.latitude,
							mSelectedLocation.longitude);
				}
        	} else {
        		// The held favorite supplies the id directly; otherwise the id comes from a lookup
        		// by address or alias.
        		favoriteAddress = (FavoriteAddress) mSelectedLocation;
        	}
        	if (favoriteAddress != null) {
                mRestService.deleteFavoriteAddress(favoriteResultListener, mLoginManager.getToken(), favoriteAddress.id);
        	} else {
        		// No favorite to delete was found, so the star is cleared locally and no request
        		// is sent.
        		setFavButton(false);
        		getLoaderView().hide("addfav");
			}
        }
        else {
        	// A null or empty street falls back to adding by international alias and coordinates.
        	if(!(mSelectedLocation.street == null) && !("".equals(mSelectedLocation.street))){	
	        	mRestService.addFavoriteAddress(favoriteResultListener, mLoginManager.getToken(), mSelectedLocation.street, mSelectedLocation.housenr, ""+ mSelectedLocation.city);   
	        }
	        else{
	        	mRestService.addFavoriteAddress(favoriteResultListener, mLoginManager.getToken(), mSelectedLocation.internationalalias, mSelectedLocation.latitude, mSelectedLocation.longitude);
	        }	
        }
    }
	
	// The button's selected state is the only record of favorite status; setFavButton keeps the
	// icon in step with it.
	private boolean isFavButtonFav() {
		return favbutton.isSelected();
	}
	
	// A selected button shows ic_star and an unselected one ic_star_grey.
	private void setFavButton(boolean isFav) {
		favbutton.setSelected(isFav);
		Drawable draw;
		if (isFav) {
			draw = getResources().getDrawable(R.drawable.ic_star );
		} else {
			draw = getResources().getDrawable(R.drawable.ic_star_grey );
		}
		favbutton.setImageDrawable(draw);
		favbutton.invalidate();
	}
}
