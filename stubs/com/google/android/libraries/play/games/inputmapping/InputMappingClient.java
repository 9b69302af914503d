// Stand-in for the Play Games PC input SDK's InputMappingClient (outside code): keeps the provider
// the game registers, which the host (the PC overlay) asks for the game's input map.
package com.google.android.libraries.play.games.inputmapping;

public final class InputMappingClient {
    private InputMappingProvider provider;

    InputMappingClient() {
    }

    public void setInputMappingProvider(InputMappingProvider provider) {
        this.provider = provider;
    }

    public InputMappingProvider getInputMappingProvider() {
        return provider;
    }
}
