package common.base.app.core;

// SKELETON: to be written for real
public class DrawableSource {
}
