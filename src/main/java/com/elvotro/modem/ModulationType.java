package com.elvotro.modem;

/** How the audio channel encodes bits: frequency-shift keying or F2F (two-frequency) coding. */
public enum ModulationType {
    FSKTYPE, F2FTYPE
}
