// Stand-in for Sceneform's Material (materials are compiled Filament shaders; not served here):
// keeps its name and the parameters set on it.
package com.google.ar.sceneform.rendering;

import java.util.HashMap;
import java.util.Map;

public class Material {
    private final String name;
    private final Map<String, Object> parameters = new HashMap<>();

    Material(String name) {
        this.name = name;
    }

    public void setTexture(String parameter, Texture texture) {
        parameters.put(parameter, texture);
    }

    public Texture getTexture(String parameter) {
        return (Texture) parameters.get(parameter);
    }
}
