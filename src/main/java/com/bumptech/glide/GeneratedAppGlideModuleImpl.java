package com.bumptech.glide;

// SKELETON: to be written for real
final class GeneratedAppGlideModuleImpl {
}
