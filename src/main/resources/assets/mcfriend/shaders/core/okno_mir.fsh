#version 150

// okno_mir: Mode 0 draws a layer without what lies in the cut; Mode 1 marks the cut into the
// mask; Mode 2 draws back faces as caps (CapTint) where the mask saw the cut. Everything fades
// into FogTint with the haze around Borya or the water fog.

uniform sampler2D Sampler0;
uniform sampler2D MaskSampler;

uniform vec4 ColorModulator;
uniform float AlphaCut;
uniform float Mode;
uniform vec3 CutTo;
uniform float CutRadius;
uniform float CutEnd;
uniform float CutFeet;
uniform vec4 CapTint;
uniform vec2 MaskSize;
uniform vec3 FogCenter;
uniform float FogFrom;
uniform float FogTo;
uniform vec4 FogTint;
uniform float WaterFrom;
uniform float WaterTo;

in vec3 eyePos;
in vec4 vertexColor;
in vec2 texCoord0;

out vec4 fragColor;

// Inside the cylinder from the eye towards Borya, short of CutEnd and above CutFeet.
bool inCut(vec3 p) {
    float lengthSq = dot(CutTo, CutTo);
    if (CutRadius <= 0.0 || lengthSq < 1.0e-4 || p.y <= CutFeet) return false;
    float t = dot(p, CutTo) / lengthSq;
    if (t <= 0.0 || t >= CutEnd) return false;
    return distance(p, CutTo * t) < CutRadius;
}

// The haze around Borya (the larger of the flat and the vertical distance) or the water fog.
float haze(vec3 p) {
    vec3 d = p - FogCenter;
    float along = max(length(d.xz), abs(d.y));
    float t = clamp((along - FogFrom) / max(FogTo - FogFrom, 1.0e-4), 0.0, 1.0);
    float fog = t * t * (3.0 - 2.0 * t);
    if (WaterTo > WaterFrom) {
        fog = max(fog, clamp((length(p) - WaterFrom) / (WaterTo - WaterFrom), 0.0, 1.0));
    }
    return fog;
}

void main() {
    vec4 color = texture(Sampler0, texCoord0) * vertexColor * ColorModulator;
    if (color.a < AlphaCut) discard;
    bool cut = inCut(eyePos);
    if (Mode > 1.5) {
        if (cut || texture(MaskSampler, gl_FragCoord.xy / MaskSize).r < 0.5) discard;
        color = vec4(CapTint.rgb, 1.0);
    } else if (Mode > 0.5) {
        if (!cut) discard;
        fragColor = vec4(1.0);
        return;
    } else if (cut) {
        discard;
    }
    fragColor = vec4(mix(color.rgb, FogTint.rgb, haze(eyePos)), color.a);
}
