// Stand-in for Sceneform's Renderable (Sceneform renders natively with Filament; not served here).
package com.google.ar.sceneform.rendering;

public abstract class Renderable {
}
