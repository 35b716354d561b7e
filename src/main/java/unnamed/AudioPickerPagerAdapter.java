/*
 * Supplies the pages and tab titles of an audio-picking pager, chosen by the tab count and
 * recording flag passed in. getItem and getPageTitle test the same four count and flag
 * combinations in the same order, so the fragment and the title at a given position correspond.
 * The full layout is downloads, music, recording and text-to-speech; the smaller layouts drop the
 * first page, the recording page or both. getCount simply returns the tab count.
 */
package unnamed;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import com.digitalvideobusinesscardmakes.R;
import android.content.Context;

public class AudioPickerPagerAdapter extends FragmentStatePagerAdapter {
  private Context context;
  /**
   * getCount returns this unchanged, so every page has a fragment and title only for a count of 4
   * with recording on, 3 with either flag, or 2 with recording off.
   */
  private int pageCount = 0;
  private boolean includeRecording;

  public AudioPickerPagerAdapter(Context context, FragmentManager fragmentManager, int tab_count,
                                 boolean include_Recording) {
    super(fragmentManager);
    this.context = context;
    pageCount = tab_count;
    includeRecording = include_Recording;
  }

  /**
   * Return the page associated with a specified position, or null if there is none.
   */
  @Override public Fragment getItem(int position) {
    // A new fragment is created on each call; FragmentStatePagerAdapter calls this only when a
    // page must be instantiated and keeps saved state for the pages it destroys.
    if (pageCount == 4 && includeRecording) {//0,1,2,3
      switch (position) {
        case 0:
          return new MyMusicFragment();
        case 1:
          return new MyMusicAudioFragment();
        case 2:
          return new RecordAudioFragment();
        case 3:
          return new TextToSpeechFragment();
      }
    } else if (pageCount == 3 && !includeRecording) {//0,1,2
      switch (position) {
        case 0:
          return new MyMusicFragment();
        case 1:
          return new MyMusicAudioFragment();
        case 2:
          return new TextToSpeechFragment();
      }
    } else if (pageCount == 3 && includeRecording) {//0,1,2
      switch (position) {
        case 0:
          return new MyMusicAudioFragment();
        case 1:
          return new RecordAudioFragment();
        case 2:
          return new TextToSpeechFragment();
      }
    } else if (pageCount == 2 && !includeRecording) {//0,1
      switch (position) {
        case 0:
          return new MyMusicAudioFragment();
        case 1:
          return new TextToSpeechFragment();
      }
    }

    // Reached for any position outside the chosen layout, or for any count and flag pair not
    // listed above, such as a count of 4 with recording off.
    return null;
  }

  /**
   * Return the number of pages available.
   */
  @Override public int getCount() {
    return pageCount;
  }

  /**
   * Must keep the same position order as getItem; for example, with 3 tabs and recording on,
   * position 1 is both the recording fragment and the recording title.
   */
  @Override public CharSequence getPageTitle(int position) {
    if (pageCount == 4 && includeRecording) {
      switch (position) {
        case 0:
          return context.getString(R.string.obaudiopicker_action_my_downloads);
        case 1:
          return context.getString(R.string.obaudiopicker_action_my_music);
        case 2:
          return context.getString(R.string.obaudiopicker_action_Recording);
        case 3:
          return context.getString(R.string.obaudiopicker_action_text_to_speech);
      }
    } else if (pageCount == 3 && !includeRecording) {
      switch (position) {
        case 0:
          return context.getString(R.string.obaudiopicker_action_my_downloads);
        case 1:
          return context.getString(R.string.obaudiopicker_action_my_music);
        case 2:
          return context.getString(R.string.obaudiopicker_action_text_to_speech);
      }
    } else if (pageCount == 3 && includeRecording) {
      switch (position) {
        case 0:
          return context.getString(R.string.obaudiopicker_action_my_music);
        case 1:
          return context.getString(R.string.obaudiopicker_action_Recording);
        case 2:
          return context.getString(R.string.obaudiopicker_action_text_to_speech);
      }
    } else if (pageCount == 2 && !includeRecording) {
      switch (position) {
        case 0:
          return context.getString(R.string.obaudiopicker_action_my_music);
        case 1:
          return context.getString(R.string.obaudiopicker_action_text_to_speech);
      }
    }
    return "";
  }
}
