package org.linphone.core;

// Plain stand-in for Linphone SDK 4.x's RegistrationState.
public enum RegistrationState {
    None, Progress, Ok, Cleared, Failed
}
