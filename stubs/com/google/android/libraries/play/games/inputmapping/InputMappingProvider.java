// Stand-in for the Play Games PC input SDK's InputMappingProvider (outside code): gives the game's
// input map when the host asks.
package com.google.android.libraries.play.games.inputmapping;

import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap;

public interface InputMappingProvider {
    InputMap onProvideInputMap();
}
