#version 150

// okno_mir: the world copy in Borya's window. Section vertices are moved by ChunkOffset to
// eye-relative space; light comes from UV2 (no lightmap is bound): block light, or sky light
// scaled by SkyFactor and tinted by SkyTint, then Gamma and Lift.

in vec3 Position;
in vec4 Color;
in vec2 UV0;
in ivec2 UV2;
in vec3 Normal;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;
uniform vec3 ChunkOffset;
uniform float SkyFactor;
uniform vec3 SkyTint;
uniform float Gamma;
uniform float Lift;

out vec3 eyePos;
out vec4 vertexColor;
out vec2 texCoord0;

void main() {
    vec3 pos = Position + ChunkOffset;
    gl_Position = ProjMat * ModelViewMat * vec4(pos, 1.0);
    eyePos = pos;

    vec2 light = clamp(vec2(UV2) / 240.0, 0.0, 1.0);
    vec3 lit = max(vec3(light.x), SkyTint * (light.y * SkyFactor));
    lit = pow(lit, vec3(1.0 / max(Gamma, 0.01)));
    lit = Lift + (1.0 - Lift) * lit;
    vertexColor = Color * vec4(lit, 1.0);
    texCoord0 = UV0;
}
