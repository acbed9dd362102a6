package com.braletra.smacx.cues.pollcreation.listeners;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.model.CategoryBean;
import com.braletra.smacx.app.model.PollBean;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.cues.pollcreation.CreationFragmentActivity;
import com.braletra.smacx.cues.pollcreation.fragments.PollCreationFragment;

/**
 * Validates the question screen, then opens the text-options screen (the image-options screen
 * for an image poll) after a bounce-in and bounce-out animation.
 */
public class PollCreationNextOnClickListener implements View.OnClickListener {

	private Fragment fragment;
	private PollBean pollBean;

	public PollCreationNextOnClickListener(Fragment fragment, PollBean pollBean) {
		super();
		this.fragment = fragment;
		this.pollBean = pollBean;
	}

	@Override
	public void onClick(final View v) {

		if (fragment != null && fragment.getActivity() != null) {

			// The activity is captured once, so both animation callbacks use this instance even if
			// the fragment later returns null.
			final Activity activity = fragment.getActivity();

			// Code for showing "sticky" like bounce effect to the view

			// 1. Create animaton reference and load animation to the reference
			final Animation bounceInAnim = AnimationUtils.loadAnimation(activity, R.anim.bounce_in);

			// 2. Start animation of view
			v.startAnimation(bounceInAnim);

			// 3. Animation listener for listening the animation
			bounceInAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					// 4. After animation ends again start the new animation
					// flow
					final Animation bounceOutAnim = AnimationUtils.loadAnimation(activity, R.anim.bounce_out_anim);
					v.startAnimation(bounceOutAnim);
					bounceOutAnim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {

							// This runs only after the second animation ends. If the activity or
							// fragment is of another type, nothing happens.
							if (activity instanceof CreationFragmentActivity && fragment instanceof PollCreationFragment) {

								// 1. Get instance of poll creation fragment
								PollCreationFragment pollCreationFragment = (PollCreationFragment) fragment;

								// 2. Check if reference for fragment, pollbean
								// is not null and image loading is not in
								// progress
								if (pollCreationFragment != null && pollBean != null) {
									// A visible progress bar means an image is still loading, so
									// moving on is refused. A missing progress bar also shows the
									// wait toast.
									if (pollCreationFragment.getProgressBar() != null
											&& pollCreationFragment.getProgressBar().getVisibility() != View.VISIBLE) {

										// 3. set next clicked variable to true,
										// so that after selecting the image if
										// the next was clicked the image is
										// uploaded without again pressing next
										// button.
										pollCreationFragment.setNextClicked(true);

										// 3. Get the selected category from the
										// Polls creation fragment and validate
										// it
										CategoryBean categoryBean = pollCreationFragment.getSelectedCategory();
										// A category must be selected and must have a non-empty
										// id.
										if (categoryBean != null && !TextUtils.isEmpty(categoryBean.getId())) {

											// 4. Get the instance of edit text
											// box where user will enter the text
											EditText titleEditText = pollCreationFragment.getQuestionEditText();
											// The description is optional. It is stored only when
											// it is non-blank after formatting.
											EditText descriptiEditText = pollCreationFragment.getDescriptionEditText();

											// 5. If editext is not blank then
											// get the text and check if pollbean
											// objects streambean is not null
											if (titleEditText != null) {

												// getFormattedText returns null for empty input, and
												// whitespace-only input formats to "". Both count as
												// empty below and show the error toast.
												String title = getFormattedText(titleEditText.getText().toString());

												if (!TextUtils.isEmpty(title)) {

													if (pollBean != null) {

														// The cue bean is created on demand, so
														// setCueMessage below always has a target.
														if (pollBean.getCueBean() == null) {
															StreamBean cue = new StreamBean();
															pollBean.setCueBean(cue);
														}

														if(descriptiEditText != null){
															String descriptionText = getFormattedText(descriptiEditText.getText().toString());
															if(!TextUtils.isEmpty(descriptionText)){
																// An empty description leaves any value already on
																// the bean unchanged.
																pollBean.setDescription(descriptionText);
															}
														}

														// 6. Set the entered
														// question to the
														// pollbean
														pollBean.getCueBean().setCueMessage(title);

														// 7. Get the thumbnail
														// details like url and
														// path
														String thumbnailurl = pollCreationFragment.getThumbnailUrl();
														// Neither image value is checked here; both are
														// passed to the activity as they are.
														String imagePath = pollCreationFragment.getSelectedImagePath();

														// 8. set category
														pollBean.setCategory(categoryBean);

														// 9. if pollbean is not
														// null then send the
														// poll bean, image path
														// and thumbnail url to
														// CreationFragmentActivity
														// for displaying next
														// screen; an image poll goes to its options screen

														if (pollBean != null && "IMAGE".equalsIgnoreCase(((CreationFragmentActivity) activity).pollType)) {
															((CreationFragmentActivity) activity).showAddPollFragment(pollBean);
														} else if (pollBean != null) {
															((CreationFragmentActivity) activity).showAddTextPollFragment(pollBean, imagePath, thumbnailurl);
														}
													}

												} else {

													// 10. Show toast if
													// question is empty
													Toast.makeText(activity, activity.getString(R.string.add_question_error), Toast.LENGTH_SHORT).show();
												}
											} else {
												// 10. Show toast if
												// question is empty
												Toast.makeText(activity, activity.getString(R.string.add_question_error), Toast.LENGTH_SHORT).show();
											}
										} else {
											Toast.makeText(activity, "Please select a category", Toast.LENGTH_SHORT).show();
										}

									} else {

										Toast.makeText(activity, "Please wait while loading image", Toast.LENGTH_SHORT).show();
									}
								}
							}
						}
					});

				}
			});
		}
	}

	/**
	 * Method to return the formatted text from the given string
	 */
	private String getFormattedText(final String inputText) {

		// Task : Get formatted text from the input text
		String formattedText = null;

		// Null or empty input returns null rather than an empty string.
		if (!TextUtils.isEmpty(inputText)) {
			// Trimming comes first, so only inner runs of whitespace remain to collapse. For
			// example, "  What\n is   best? " becomes "What is best?".
			formattedText = inputText.trim().replaceAll("\\n", " ").replaceAll("\\s+", " ");
		}

		return formattedText;
	}
}
