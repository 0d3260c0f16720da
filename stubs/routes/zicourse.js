// The common-character course (features/zicourse/ZiCourseService.kt): the course list (guests may read
// it), one course with the user's plan and progress, the plan itself (user-zi-courses), a day's
// character slides, and the progress a passed exam saves. Plans and progress are kept in memory per
// user; a course opens once the one before it is learned. Seed: stubs/data/zicourse.json (courses as
// Simplified characters, three example words each). Readings come from to-jyutping, Traditional forms
// from opencc-js. Also the recordings the course plays: an initial, a final, a syllable in all six
// tones, and (unless served already) a syllable of the word audio.
'use strict';

const OpenCC = require('opencc-js');
const ToJyutping = require('to-jyutping');
const { romanAudio } = require('./learningbasics');

const toTraditional = OpenCC.Converter({ from: 'cn', to: 'hk' });

// As the app's normalizeZiCourseLearnPerDay: 5 to 30 in steps of 5.
function normalizeLearnPerDay(value) {
  const clamped = Math.min(30, Math.max(5, Number(value) || 0));
  return Math.floor((clamped + 2) / 5) * 5;
}

function splitSyllable(pinyin) {
  const found = /^(ng|gw|kw|[bpmfdtnlgkhwzcsj])?([a-z]*)([1-6])$/.exec(pinyin);
  if (!found) return { initials: '', finals: '', tone: '' };
  const [, initial = '', final, tone] = found;
  // Syllabic m and ng (唔 m4, 五 ng5) are finals without an initial.
  return final ? { initials: initial, finals: final, tone } : { initials: '', finals: initial, tone };
}

// A character's readings that its example words use, at most two (else its most common reading),
// each with the words that read it so; a word read otherwise goes with the first.
function pronunciations(character, words) {
  const readings = ((ToJyutping.getJyutpingCandidates(character)[0] || [])[1]) || [];
  const examples = words.map((word) => {
    const list = ToJyutping.getJyutpingList(word);
    return {
      word: toTraditional(word),
      wordCHS: word,
      jyutping: list.map(([, reading]) => reading || '').join(' '),
      reading: (list.find(([char]) => char === character) || [])[1] || '',
    };
  });
  const found = readings.filter((reading) => examples.some((e) => e.reading === reading)).slice(0, 2);
  const used = found.length ? found : readings.slice(0, 1);
  return used.map((pinyin, i) => {
    const own = examples.filter((e) => e.reading === pinyin || (i === 0 && !used.includes(e.reading)));
    return {
      pinyin,
      ...splitSyllable(pinyin),
      commonWords: own.map((e) => e.wordCHS).join('、'),
      wordExamples: own.map(({ reading, ...example }) => example),
    };
  });
}

module.exports = (router, ctx) => {
  const seed = ctx.seed.zicourse || { courses: [], examples: {} };
  const courses = seed.courses.map((course) => ({ ...course, characters: Array.from(course.characters) }));
  const plans = new Map(); // openid -> Map(courseId -> plan)

  const userPlans = (user) => {
    if (!plans.has(user.openid)) plans.set(user.openid, new Map());
    return plans.get(user.openid);
  };
  const planOf = (user, courseId) => (user ? userPlans(user).get(courseId) : undefined);
  const statusOf = (user, course) => (planOf(user, course.uuid) || {}).learningStatus || 0;
  const isLocked = (user, index) => index > 0 && statusOf(user, courses[index - 1]) !== 20;
  const findCourse = (courseId) => courses.find((course) => course.uuid === courseId)
    || ctx.fail(404, '课程不存在', 404);
  const findPlan = (user, uuid) => Array.from(userPlans(user).values()).find((plan) => plan.uuid === uuid)
    || ctx.fail(404, '学习计划不存在', 404);

  router.get('/api/zi-courses', 'guest', ({ user }) => ({
    list: courses.map((course, index) => ({
      uuid: course.uuid,
      name: course.name,
      desc: course.desc,
      lock: isLocked(user, index),
      learningStatus: statusOf(user, course),
    })),
    isGuest: !user,
  }));

  router.get('/api/zi-courses/:courseId', 'user', ({ params, user }) => {
    const course = findCourse(params.courseId);
    const plan = planOf(user, course.uuid);
    return {
      courseId: course.uuid,
      userCourseId: plan ? plan.uuid : '',
      courseName: toTraditional(course.name),
      courseNameCHS: course.name,
      courseDesc: toTraditional(course.desc),
      courseDescCHS: course.desc,
      characters: course.characters.map(toTraditional).join(','),
      charactersCHS: course.characters.join(','),
      learnPerDay: plan ? plan.learnPerDay : 0,
      lastLearnedIdx: plan ? plan.lastLearnedIdx : -1,
      learningStatus: plan ? plan.learningStatus : 0,
    };
  });

  // Day `section` (from 0) of the course, as many characters as the plan learns a day (at least 5,
  // as the app groups days); learnPerDay in the query wins over the plan.
  router.get('/api/zi-courses/:courseId/slides', 'user', ({ params, query, user }) => {
    const course = findCourse(params.courseId);
    const plan = planOf(user, course.uuid);
    const size = Math.max(5, Number(query.learnPerDay) || (plan ? plan.learnPerDay : 0));
    const start = Math.max(0, Number(query.section) || 0) * size;
    return {
      learnPerDay: size,
      learningStatus: plan ? plan.learningStatus : 0,
      lastLearnedIdx: plan ? plan.lastLearnedIdx : -1,
      userCourseId: plan ? plan.uuid : '',
      characters: course.characters.slice(start, start + size).map((character, offset) => ({
        character: toTraditional(character),
        characterCHS: character,
        index: start + offset,
        pronunciation: pronunciations(character, seed.examples[character] || []),
      })),
    };
  });

  // Joining a course sets its plan; joining again changes the plan. A locked course cannot be joined.
  router.post('/api/user-zi-courses', 'user', ({ body, user }) => {
    const index = courses.indexOf(findCourse(String(body.courseId || '')));
    if (isLocked(user, index)) ctx.fail(403, '学完上一门课程后才能加入', 403);
    const courseId = courses[index].uuid;
    const plan = planOf(user, courseId)
      || { uuid: ctx.nextId('uzc-'), courseId, lastLearnedIdx: -1, learningStatus: 10 };
    plan.learnPerDay = normalizeLearnPerDay(body.learnPerDay);
    userPlans(user).set(courseId, plan);
    return { uuid: plan.uuid };
  });

  router.put('/api/user-zi-courses/:uuid', 'user', ({ params, body, user }) => {
    const plan = findPlan(user, params.uuid);
    plan.learnPerDay = normalizeLearnPerDay(body.learnPerDay);
    return { uuid: plan.uuid };
  });

  // Only the next character to learn moves the progress; the last one finishes the course.
  router.post('/api/user-zi-courses/:uuid/progress', 'user', ({ params, body, user }) => {
    const plan = findPlan(user, params.uuid);
    const total = findCourse(plan.courseId).characters.length;
    const index = Number(body.index);
    if (index === plan.lastLearnedIdx + 1 && index < total) plan.lastLearnedIdx = index;
    if (plan.lastLearnedIdx >= total - 1) plan.learningStatus = 20;
    return { lastLearnedIdx: plan.lastLearnedIdx, isFinish: plan.learningStatus === 20 };
  });

  // The course's own recordings: an initial or a final alone, and a syllable in its six tones.
  router.get('/files/audios/cuhk/:kind/:file', 'none', ({ params, res }) => romanAudio(ctx, res, params.file));
  router.get('/files/audios/azure/all-tones/:voice/:file', 'none', ({ params, res }) => {
    const base = params.file.replace(/\.mp3$/i, '').trim().toLowerCase();
    romanAudio(ctx, res, [1, 2, 3, 4, 5, 6].map((tone) => `${base}${tone}`).join(' '));
  });
  // A character's syllable and the example words' syllables are word audio (a voice folder's file
  // per syllable), served here unless another area's routes already do.
  if (!router.match('GET', '/files/audios/jyutnet/si1.mp3')) {
    const wordAudio = ({ params, res }) => romanAudio(ctx, res, params.file);
    router.get('/files/audios/neoi/:file', 'none', wordAudio);
    router.get('/files/audios/jyutnet/:file', 'none', wordAudio);
  }
};
