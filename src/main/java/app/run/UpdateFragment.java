package app.run;

import androidx.fragment.app.Fragment;

/**
 * Hosts the install step of an update: MessageHandler kind 7 starts the installer from it.
 */
public class UpdateFragment extends Fragment {
}
